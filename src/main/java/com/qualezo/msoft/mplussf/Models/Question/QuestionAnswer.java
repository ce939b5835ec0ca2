/*
 * Holds one recorded answer to a question and persists it as a Sugar ORM row in the
 * QuestionAnswers table, while the Gson annotations give each field a short JSON key for sending.
 * An answer links to a question and an optional choice through questionId and variantId, and
 * carries answer text, status, date, client code, guid and photo bytes. SendingQuestionAnswer
 * wraps a list of these objects for transmission.
 */
package com.qualezo.msoft.mplussf.Models.Question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Constants;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.Date;

@Table(name = "QuestionAnswers")
public class QuestionAnswer extends SugarRecord {
    /**
     * The short keys such as "qi" and "vi" are the names used in the JSON, so renaming a Java
     * field leaves the JSON unchanged, but changing a key here changes it.
     */
    @SerializedName(value = "qi")
    @Expose
    private long questionId;
    @SerializedName(value = "a")
    @Expose
    private String answer;
    @SerializedName(value = "s")
    @Expose
    private Constants.Statuses status;
    @SerializedName(value = "d")
    @Expose
    private Date date;
    @SerializedName(value = "cc")
    @Expose
    private String clientCode;
    @SerializedName(value = "g")
    @Expose
    private String guid;
    @SerializedName(value = "vi")
    @Expose
    private long variantId;
    @SerializedName(value = "pt")
    @Expose
    private byte[] photo;


    public QuestionAnswer() {
    }

    /**
     * localId goes to setId, so a later save() writes under that id rather than one the database
     * assigns. The other setters only copy their arguments, and their order does not matter.
     */
    public QuestionAnswer(long localId, String guid, long questionId, String answer, long variantId, Date date, String clientCode, Constants.Statuses status, byte[] photo) {
        setId(localId);
        setQuestionId(questionId);
        setAnswer(answer);
        setVariantId(variantId);
        setDate(date);
        setGuid(guid);
        setStatus(status);
        setClientCode(clientCode);
        setPhoto(photo);
    }

    public void setGuid(String value) {
        this.guid = value;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Constants.Statuses getStatus() {
        return status;
    }

    public void setStatus(Constants.Statuses status) {
        this.status = status;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setClientCode(String value) {
        this.clientCode = value;
    }


    public String getGuid() {
        return guid;
    }


    public String getClientCode() {
        return clientCode;
    }


    public long getVariantId() {
        return variantId;
    }


    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }


    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }


    public byte[] getPhoto() {
        return photo;
    }

}
