/*
 * Process-wide singleton holding the selected language code in a static nullable string, which
 * stays null until the setter runs.
 */
package com.oplus.scanner.unit.translate.engine.language;

import app.main.CarApplication;

import android.app.Application;

import androidx.annotation.Nullable;

public final class LanguageConfig {

    public static final LanguageConfig INSTANCE = new LanguageConfig();

    private static final Application application = CarApplication.Companion.getInstance().getApplication();

    @Nullable
    private static String currentLanguage = null;

    private LanguageConfig() {
    }

    @Nullable
    public final String getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Writes the static field, so every reader of INSTANCE sees the change.
     */
    public final void setCurrentLanguage(@Nullable String currentLanguage) {
        LanguageConfig.currentLanguage = currentLanguage;
    }
}
