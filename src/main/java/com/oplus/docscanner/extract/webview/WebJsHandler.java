/*
 * Runs a JavaScript string and passes its result to the optional callback.
 */
package com.oplus.docscanner.extract.webview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 定义 JS 执行能力，用于让上层调用webview的evaluateJavascript方法
 */
public interface WebJsHandler {
    void evaluate(@NonNull String js, @Nullable JsValueCallback callback);
}
