/*
 * Persists one question as a Sugar ORM row in the Questions table, with its text, kind, group,
 * client code, quality value and the pass and multiAnswer flags. Two ids coexist: the Sugar row id
 * set from localId, and a separate questionId stored as an ordinary column. The kind is kept as a
 * raw int rather than a QuestionType; QuestionType.toQuestionType converts such an int and reads
 * anything other than 0, 1 or 2 as WithVariant.
 */
package com.qualezo.msoft.mplussf.Models.Question;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "Questions")
public class Questions extends SugarRecord {

    private int type;
    private String question;
    private boolean pass;
    private boolean multiAnswer;
    private long groupId;
    private long questionId;
    private String clientCode;
    private int quality;

    public Questions() {

    }


    /**
     * The row id comes from localId, so save() writes under that id. questionId is a separate
     * column and never serves as the row id.
     */
    public Questions(long localId, int type, String question, boolean pass, boolean multiAnswer, String clientCode, long questionId, long groupId, int quality) {
        setId(localId);
        setType(type);
        setQuestion(question);
        setPass(pass);
        setQuestionId(questionId);
        setClientCode(clientCode);
        setMultiAnswer(multiAnswer);
        setGroupId(groupId);
        this.setQuality(quality);
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String value) {
        this.clientCode = value;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long value) {
        this.questionId = value;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }


    public boolean isMultiAnswer() {
        return multiAnswer;
    }

    public void setMultiAnswer(boolean multiAnswer) {
        this.multiAnswer = multiAnswer;
    }


    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {

        return quality;
    }
}
