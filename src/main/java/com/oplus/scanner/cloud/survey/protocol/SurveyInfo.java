package com.oplus.scanner.cloud.survey.protocol;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "data" part of the survey answer: the survey contents that the server offers to this device.
 */
public final class SurveyInfo {
    @SerializedName("serviceContentList")
    private List<ServiceContentInfo> serviceContentList;

    public final List<ServiceContentInfo> getServiceContentList() {
        return this.serviceContentList;
    }
}
