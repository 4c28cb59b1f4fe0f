/*
 * Receives Omni output: audio bytes with a format name, text, or an error code and message.
 */
package com.oplus.scanner.unit.translate.engine.omni;

import androidx.annotation.NonNull;

/**
 * Omni 的监听器
 *
 */
public interface OmniCallback {

    void onAudioData(@NonNull byte[] data, @NonNull String format);

    void onText(@NonNull String text);

    void onError(int code, @NonNull String message);
}
