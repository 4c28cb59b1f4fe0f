/*
 * Extends BaseSurveyResponse with one survey payload, which Gson reads from the JSON key "data".
 */
package com.oplus.scanner.cloud.survey.protocol;

import com.google.gson.annotations.SerializedName;

public final class SurveyDataInfo extends BaseSurveyResponse {
    @SerializedName("data")
    private SurveyInfo data;

    public final SurveyInfo getData() {
        return this.data;
    }

    public final void setData(SurveyInfo surveyInfo) {
        this.data = surveyInfo;
    }
}
