/*
 * Enumerates eight languages, each with an integer value, a display name and a language code, and
 * maps between these forms. getLanguage(int) turns a value into a constant, getLanguageLocale
 * turns a code into a Locale, and getDefaultValue and getDefaultToValueByFrom give default from
 * and to values that switch to Hindi when CommonUtils.isHindiPreferred returns true.
 */
package com.coloros.ocrscanner.repository.local;

import android.text.TextUtils;
import android.util.Pair;

import com.coloros.ocrscanner.utils.CommonUtils;

import java.util.Locale;

public enum Language {
    CHINESE(0, "中文", "zh-CHS"),
    ENGLISH(1, "英文", "en"),
    JAPANESE(2, "日文", "ja"),
    KOREAN(3, "韩文", "ko"),
    FRENCH(4, "法文", "fr"),
    SPANISH(5, "西班牙文", "es"),
    HINDI(6, "印地文", "hi"),
    VIETNAMESE(7, "越南文", "vi");

    /**
     * This is the integer id used by getLanguage(int) and by the raw numbers in the default
     * methods.
     */
    private final int mValue;
    private final String mLanguage;
    private final String mLanguageCode;

    /* Locales for languages that have no predefined Locale constant */
    private static final Locale LOCALE_SPANISH = new Locale("es", "");
    private static final Locale LOCALE_HINDI = new Locale("hi", "");
    private static final Locale LOCALE_VIETNAMESE = new Locale("vi", "");

    Language(int value, String language, String languageCode) {
        mValue = value;
        mLanguage = language;
        mLanguageCode = languageCode;
    }

    /**
     * Returns the pair (from, to) as raw values: (6, 1), Hindi to English, when Hindi is
     * preferred, and otherwise (1, 0), English to Chinese. These literals must track each
     * constant's mValue.
     */
    public static Pair<Integer, Integer> getDefaultValue() {
        if (CommonUtils.isHindiPreferred()) {
            /* default from Hindi, to English */
            return new Pair<>(6, 1);
        }
        return new Pair<>(1, 0);
    }

    /**
     * Returns the default target language value for the given source language value.
     */
    public static int getDefaultToValueByFrom(int from) {
        // For example, from 0 gives 1 and from 6 gives 1; from 1 gives 6 when Hindi is preferred
        // and otherwise falls through to 0; any other value, such as 2 or 99, gives 0.
        if (from == 0) {
            return 1;
        } else if (from == 6) {
            // default from Hindi, to English
            return 1;
        } else if (from == 1 && CommonUtils.isHindiPreferred()) {
            // default from English, to Hindi
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * The match is exact and case-sensitive, so a code like "zh-chs" or an unknown code returns
     * null, unlike canSpeech, which lowercases first.
     */
    public static Locale getLanguageLocale(String languageCode) {

        if (CHINESE.mLanguageCode.equals(languageCode)) {
            return Locale.SIMPLIFIED_CHINESE;
        }

        if (ENGLISH.mLanguageCode.equals(languageCode)) {
            return Locale.ENGLISH;
        }

        if (JAPANESE.mLanguageCode.equals(languageCode)) {
            return Locale.JAPAN;
        }

        if (KOREAN.mLanguageCode.equals(languageCode)) {
            return Locale.KOREA;
        }

        if (FRENCH.mLanguageCode.equals(languageCode)) {
            return Locale.FRANCE;
        }

        if (SPANISH.mLanguageCode.equals(languageCode)) {
            return LOCALE_SPANISH;
        }

        if (HINDI.mLanguageCode.equals(languageCode)) {
            return LOCALE_HINDI;
        }

        if (VIETNAMESE.mLanguageCode.equals(languageCode)) {
            return LOCALE_VIETNAMESE;
        }

        return null;
    }

    /**
     * Only the Chinese and English codes pass; a null or empty input returns false before any
     * lowercasing.
     */
    public static boolean canSpeech(String from) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }

        from = from.toLowerCase(Locale.US);
        return CHINESE.mLanguageCode.toLowerCase(Locale.US).equals(from)
                || ENGLISH.mLanguageCode.toLowerCase(Locale.US).equals(from);
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Unknown values such as -1 or 8 fall back to CHINESE, so this method never returns null.
     */
    public static Language getLanguage(int value) {
        Language language;
        if (CHINESE.mValue == value) {
            language = CHINESE;
        } else if (ENGLISH.mValue == value) {
            language = ENGLISH;
        } else if (JAPANESE.mValue == value) {
            language = JAPANESE;
        } else if (KOREAN.mValue == value) {
            language = KOREAN;
        } else if (FRENCH.mValue == value) {
            language = FRENCH;
        } else if (SPANISH.mValue == value) {
            language = SPANISH;
        } else if (HINDI.mValue == value) {
            language = HINDI;
        } else if (VIETNAMESE.mValue == value) {
            language = VIETNAMESE;
        } else {
            language = CHINESE;
        }

        return language;
    }

}
