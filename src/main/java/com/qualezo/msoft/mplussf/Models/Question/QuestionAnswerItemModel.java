/*
 * Carries one answer in memory: the question id, answer text, chosen variant id and optional photo
 * bytes, with no persistence or JSON mapping.
 */
package com.qualezo.msoft.mplussf.Models.Question;

public class QuestionAnswerItemModel {
    private long questionId;
    private String answer;
    private long variantId;
    private byte[] photo;

    public long getQuestionId() {
        return this.questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }


    public String getAnswer() {
        return this.answer;
    }


    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public long getVariantId() {
        return this.variantId;
    }


    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }


    public byte[] getPhoto() {
        return this.photo;
    }


    /**
     * Without a photo argument the field becomes an empty array rather than null, so getPhoto() on
     * such an object returns a zero-length array.
     */
    public QuestionAnswerItemModel(long questionId, String answer, long variantId) {
        this.questionId = questionId;
        this.answer = answer;
        this.variantId = variantId;
        this.photo = new byte[0];
    }


    /**
     * The photo array is stored as given, including null.
     */
    public QuestionAnswerItemModel(long questionId, String answer, long variantId, byte[] photo) {
        this.questionId = questionId;
        this.answer = answer;
        this.variantId = variantId;
        this.photo = photo;
    }
}
