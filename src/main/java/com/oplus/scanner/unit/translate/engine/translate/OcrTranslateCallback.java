package com.oplus.scanner.unit.translate.engine.translate;

import androidx.annotation.NonNull;

import com.coloros.ocrservice.OcrResult;

/**
 * OCR 翻译结果的回调
 *
 */
public interface OcrTranslateCallback {

    /**
     * 翻译成功的结果
     *
     */
    void onResult(@NonNull OcrResult ocrResult);

    /**
     * 翻译错误的结果
     *
     */
    void onError(int code, @NonNull String message);
}
