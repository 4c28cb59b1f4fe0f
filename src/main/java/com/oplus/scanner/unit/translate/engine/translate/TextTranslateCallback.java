package com.oplus.scanner.unit.translate.engine.translate;

import androidx.annotation.NonNull;

/**
 * 文本翻译的回调
 *
 */
public interface TextTranslateCallback {

    /**
     * 翻译成功
     *
     */
    void onResult(@NonNull String result);

    /**
     * 翻译失败
     *
     */
    void onError(int code, @NonNull String message);
}
