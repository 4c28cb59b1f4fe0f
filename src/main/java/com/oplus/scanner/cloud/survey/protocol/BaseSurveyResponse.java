package com.oplus.scanner.cloud.survey.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every survey server answer: a code (0 is success) and its message.
 */
public class BaseSurveyResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    public final int getCode() {
        return this.code;
    }

    public final String getMsg() {
        return this.msg;
    }
}
