/*
 * A frame layout that takes focus as soon as it is built and consumes every back key press,
 * passing it to an optional listener so its owner can react to back while this layout holds focus.
 */
package com.coloros.ocrscanner.translator.os11screen.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class ScreenTranslationEventFrameLayout extends FrameLayout {

    private OnBackListener backListener;

    public ScreenTranslationEventFrameLayout(@NonNull Context context) {
        super(context);
        // Key events go to the focused view, so the layout must be focusable in both modes before
        // requestFocusFromTouch can give it focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocusFromTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backListener != null) {
                backListener.onBack();
            }
            // Back is reported as handled even with no listener set, so it never reaches super.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    public interface OnBackListener {
        void onBack();
    }

}
