package com.oplus.scanner.unit.translate.engine.translate;

import androidx.annotation.NonNull;

/**
 * 翻译失败的回调
 *
 */
public interface TranslateErrorCallback {

    /**
     * 返回翻译的错误
     *
     */
    void onError(int code, @NonNull String message);
}
