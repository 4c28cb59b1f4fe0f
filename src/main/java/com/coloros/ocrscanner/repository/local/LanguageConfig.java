package com.coloros.ocrscanner.repository.local;

import java.util.Locale;

/**
 * One wheel of the language picker: the languages it offers (Language values, in wheel order),
 * their names as the wheel shows them, and the wheel's index range.
 */
public class LanguageConfig {
    public final int minValue;
    public final int maxValue;
    public final String[] displayedValues;
    private final int[] languages;

    LanguageConfig(int... languages) {
        this.languages = languages;
        minValue = 0;
        maxValue = languages.length - 1;
        displayedValues = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            Locale locale = Language.getLanguageLocale(Language.getLanguage(languages[i]).getLanguageCode());
            displayedValues[i] = locale == null ? Language.getLanguage(languages[i]).getLanguage()
                    : locale.getDisplayLanguage();
        }
    }

    /** The wheel index of a language; the first entry when this wheel doesn't offer it. */
    public int indexOf(int language) {
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] == language) {
                return i;
            }
        }
        return minValue;
    }

    /** The language at a wheel index (kept within the wheel). */
    public int languageAt(int index) {
        return languages[Math.max(minValue, Math.min(maxValue, index))];
    }

    public String getDisplayName(int index) {
        return displayedValues[Math.max(minValue, Math.min(maxValue, index))];
    }
}
