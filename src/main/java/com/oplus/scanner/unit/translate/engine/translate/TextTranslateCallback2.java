package com.oplus.scanner.unit.translate.engine.translate;

/**
 * Result of a text translation: the translated text, or an error code from
 * Constants.TranslateResultCode (or the engine's own code) with its message.
 */
public interface TextTranslateCallback2 {

    void onResult(String result);

    void onError(int code, String message);
}
