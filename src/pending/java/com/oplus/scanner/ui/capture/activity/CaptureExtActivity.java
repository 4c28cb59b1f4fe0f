/*
 * Specializes CaptureActivity by making shouldFinishOnResult always return true and inherits
 * everything else.
 */
package com.oplus.scanner.ui.capture.activity;

/**
 * Scan activity.
 */
public final class CaptureExtActivity extends CaptureActivity {
    @Override
    protected boolean shouldFinishOnResult() {
        return true;
    }
}
