/*
 * Wraps a list of QuestionAnswer objects, an agent code and a device identifier into one
 * Gson-annotated envelope keyed AgentCode, QuestionAnswers and dimei. Each QuestionAnswer in the
 * list serializes with its own short keys.
 */
package com.qualezo.msoft.mplussf.Models.SendingModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualezo.msoft.mplussf.Models.Question.QuestionAnswer;

import java.util.List;

public class SendingQuestionAnswer {
    @SerializedName("AgentCode")
    @Expose
    private String agentCode;
    @SerializedName("QuestionAnswers")
    @Expose
    private List<QuestionAnswer> questionAnswer;
    /**
     * This field is written only through setDeviceImei and has no getter, so the value is reached
     * only through the JSON.
     */
    @SerializedName("dimei")
    @Expose
    private String deviceImei;

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public List<QuestionAnswer> getQuestionAnswers() {
        return questionAnswer;
    }

    public void setQuestionAnswer(List<QuestionAnswer> questionAnswer) {
        this.questionAnswer = questionAnswer;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }
}
