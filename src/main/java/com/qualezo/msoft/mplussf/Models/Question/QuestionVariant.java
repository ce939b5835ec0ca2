/*
 * Persists one selectable answer option for a question as a Sugar ORM row in the QuestionVariants
 * table, linked to its question through quetionId and carrying a lineNumber position.
 */
package com.qualezo.msoft.mplussf.Models.Question;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table(name = "QuestionVariants")
public class QuestionVariant extends SugarRecord {

    private String variant;
    private int lineNumber;
    private long quetionId;

    public QuestionVariant() {

    }

    /**
     * localId is passed to setId, so a save() writes under that id rather than one the database
     * assigns.
     */
    public QuestionVariant(long localId, String variant, int lineNumber, long quetionId) {
        setId(localId);
        setVariant(variant);
        setLineNumber(lineNumber);
        setQuetionId(quetionId);
    }

    public String getVariant() {
        return variant;
    }


    public void setVariant(String variant) {
        this.variant = variant;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }


    public long getQuetionId() {
        return quetionId;
    }

    public void setQuetionId(long quetionId) {
        this.quetionId = quetionId;
    }


}
