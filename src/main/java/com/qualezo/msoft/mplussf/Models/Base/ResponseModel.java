/*
 * Holds the outcome of an operation: a success flag, an error text and one result slot for each
 * kind of value. Nothing ties these fields together, so callers decide which result field to read.
 */
package com.qualezo.msoft.mplussf.Models.Base;

public class ResponseModel {
    /**
     * Set independently of isSucceed, and nothing here clears it on success.
     */
    private String error;
    private boolean isSucceed;
    private String resultString;
    private boolean resultBool;
    private int resultInt;
    /**
     * Holds a float, so values stored through setResultDouble keep only float precision.
     */
    private float resultDouble;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isSucceed() {
        return isSucceed;
    }

    public void setSucceed(boolean succeed) {
        isSucceed = succeed;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public boolean isResultBool() {
        return resultBool;
    }

    public void setResultBool(boolean resultBool) {
        this.resultBool = resultBool;
    }

    public int getResultInt() {
        return resultInt;
    }

    public void setResultInt(int resultInt) {
        this.resultInt = resultInt;
    }

    public float getResultDouble() {
        return resultDouble;
    }

    public void setResultDouble(float resultDouble) {
        this.resultDouble = resultDouble;
    }
}
