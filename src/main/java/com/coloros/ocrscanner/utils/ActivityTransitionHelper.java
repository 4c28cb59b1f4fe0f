package com.coloros.ocrscanner.utils;

import android.view.View;

/** Closing transition of the older tree's edit pages: the page fades out as it finishes. */
public final class ActivityTransitionHelper {
    private static final ActivityTransitionHelper INSTANCE = new ActivityTransitionHelper();
    private static final long FADE_OUT_MILLIS = 150L;

    private ActivityTransitionHelper() {
    }

    public static ActivityTransitionHelper getInstance() {
        return INSTANCE;
    }

    public void finishWithTransition(View decorView) {
        if (decorView != null) {
            decorView.animate().alpha(0f).setDuration(FADE_OUT_MILLIS).start();
        }
    }
}
