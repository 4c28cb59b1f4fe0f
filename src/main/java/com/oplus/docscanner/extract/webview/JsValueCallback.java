/*
 * Receives the result of a JavaScript evaluation as a string, which may be null.
 */
package com.oplus.docscanner.extract.webview;

import androidx.annotation.Nullable;

/**
 * JS 调用回调类
 */
public interface JsValueCallback {
    void onValue(@Nullable String value);
}
