package com.oplus.scanner.ui.object.resultpage;

/**
 * Entry activity for capture only.
 *
 * @see CaptureActivity
 */
public final class CaptureExtActivity extends CaptureActivity {

    /**
     * Always true. This override is the only difference from CaptureActivity.
     */
    @Override
    protected boolean isCaptureOnly() {
        return true;
    }
}
