/*
 * Final class with only a private constructor, so it cannot be instantiated.
 */
package com.oplus.scanner.cloud.survey;

public final class SurveyResources {
    private SurveyResources() {
    }
}
