/*
 * A frame layout that makes itself focusable when created so that it receives key events. It turns
 * every back-key press into a call on an optional listener and consumes that press, and it passes
 * all other keys to the normal FrameLayout handling.
 */
package com.coloros.ocrscanner.translator.screen.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 主要是处理屏幕翻译中的事件问题
 *
 */
public class ScreenTranslationEventFrameLayout extends FrameLayout {

    private BackListener backListener;

    public ScreenTranslationEventFrameLayout(@NonNull Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // A view must hold focus for onKeyDown to be delivered to it.
        requestFocusFromTouch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键交给监听处理，并消费该事件
            BackListener listener = backListener;
            if (listener != null) {
                listener.onBack();
            }
            // The method returns true even when no listener is set, so a back press never reaches
            // the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackListener(BackListener listener) {
        backListener = listener;
    }

    public interface BackListener {
        void onBack();
    }
}
