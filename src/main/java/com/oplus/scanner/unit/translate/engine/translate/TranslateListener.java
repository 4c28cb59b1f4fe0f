package com.oplus.scanner.unit.translate.engine.translate;

import androidx.annotation.NonNull;

import kotlin.Pair;

/**
 * 获取翻译结果的回调
 *
 */
public interface TranslateListener {

    /**
     * 返回翻译的结果
     *
     */
    void onResult(@NonNull Pair<Boolean, ?> result);

    /**
     * 返回翻译错误的信息
     *
     */
    void onError(int code, @NonNull String message);
}
