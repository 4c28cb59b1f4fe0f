/*
 * Callback-style contract for survey lookup: results arrive through passed-in Kotlin functions
 * instead of return values.
 */
package com.oplus.scanner.cloud.survey;

import com.oplus.scanner.cloud.survey.protocol.BaseSurveyResponse;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public interface ISurveyRepository {
    /**
     * Implementations report either a parsed response or a failure string.
     */
    void getSurveyInfo(final String area,
                       final Function1<? super BaseSurveyResponse, Unit> processIntent,
                       final Function1<? super String, Unit> processFailed);

    void cancelJob();
}
