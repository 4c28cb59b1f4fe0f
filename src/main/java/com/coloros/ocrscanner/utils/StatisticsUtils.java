package com.coloros.ocrscanner.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import analytics.gate.PrivacyPolicyAlert;
import statistics.SuperTextTracker;

/** The older screens' usage events, sent only while the user allows tracking. */
public final class StatisticsUtils {
    private static final String LOG_TAG = "ocrscanner_document";

    private StatisticsUtils() {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> properties) {
        if (PrivacyPolicyAlert.INSTANCE.isTrackingAllowed(context)) {
            SuperTextTracker.trackEvent(context, LOG_TAG, eventId, properties);
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap<>());
    }
}
