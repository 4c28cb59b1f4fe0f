package com.coloros.ocrscanner.repository.local;

/**
 * The language pairs the older photo translation offers (Language values). Any language can be the
 * source; Chinese and Hindi translate into English and the other foreign languages, English into
 * Chinese or Hindi, and every other language into Chinese (the first source, the only target the
 * picker leaves for them).
 */
public final class LanguageRepository {
    private static final LanguageRepository INSTANCE = new LanguageRepository();

    private LanguageConfig defaultConfig;
    private LanguageConfig originConfig;
    private LanguageConfig secondaryConfig;

    private LanguageRepository() {
    }

    public static LanguageRepository getInstance() {
        return INSTANCE;
    }

    /** Every source language: Chinese, English, Japanese, Korean, French, Spanish, Hindi, Vietnamese. */
    public synchronized LanguageConfig getDefaultLanguageConfig() {
        if (defaultConfig == null) {
            defaultConfig = new LanguageConfig(0, 1, 2, 3, 4, 5, 6, 7);
        }
        return defaultConfig;
    }

    /** The targets of Chinese (and, English only, of Hindi). */
    public synchronized LanguageConfig getOriginLanguageConfig() {
        if (originConfig == null) {
            originConfig = new LanguageConfig(1, 2, 3, 4, 5, 7);
        }
        return originConfig;
    }

    /** The targets of English. */
    public synchronized LanguageConfig getSecondaryLanguageConfig() {
        if (secondaryConfig == null) {
            secondaryConfig = new LanguageConfig(0, 6);
        }
        return secondaryConfig;
    }

    /** A pair can be turned round when its target may also be a source. */
    public boolean isSwitchable(int toLanguage) {
        LanguageConfig sources = getDefaultLanguageConfig();
        return sources.languageAt(sources.indexOf(toLanguage)) == toLanguage;
    }
}
