package com.coloros.ocrscanner.translator;

import androidx.annotation.NonNull;

/**
 * What TranslateEditAlert hands back: the edited text to translate, or that editing was cancelled.
 */
public interface TranslateCallback {
    void translateText(@NonNull String text);

    void onCancel();
}
