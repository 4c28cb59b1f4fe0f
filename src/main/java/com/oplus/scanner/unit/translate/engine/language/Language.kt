package com.oplus.scanner.unit.translate.engine.language

import com.coloros.ocrscanner.R

/**
 * A translation language: its code as the engines and the stored preferences use it, and the
 * names shown for it. [nameResId] is the shown name (also the full and the English name);
 * [chineseNameRes] is the name in Chinese. [sortOrder] orders the language lists.
 */
enum class Language(val code: String, val nameResId: Int, val chineseNameRes: Int) {
    AUTO("auto", R.string.translate_lang_auto, R.string.translate_lang_auto_zh),
    CHINESE("zh", R.string.translate_lang_chinese, R.string.translate_lang_chinese_zh),
    CHINESETW("zh-TW", R.string.translate_lang_chinesetw, R.string.translate_lang_chinesetw_zh),
    ENGLISH("en", R.string.translate_lang_english, R.string.translate_lang_english_zh),
    JAPANESE("ja", R.string.translate_lang_japanese, R.string.translate_lang_japanese_zh),
    KOREAN("ko", R.string.translate_lang_korean, R.string.translate_lang_korean_zh),
    FRENCH("fr", R.string.translate_lang_french, R.string.translate_lang_french_zh),
    SPANISH("es", R.string.translate_lang_spanish, R.string.translate_lang_spanish_zh),
    GERMAN("de", R.string.translate_lang_german, R.string.translate_lang_german_zh),
    ITALIANO("it", R.string.translate_lang_italiano, R.string.translate_lang_italiano_zh),
    RUSSIA("ru", R.string.translate_lang_russia, R.string.translate_lang_russia_zh),
    PORTUGUESE("pt", R.string.translate_lang_portuguese, R.string.translate_lang_portuguese_zh),
    VIETNAMESE("vi", R.string.translate_lang_vietnamese, R.string.translate_lang_vietnamese_zh),
    THAI("th", R.string.translate_lang_thai, R.string.translate_lang_thai_zh),
    MALAY("ms", R.string.translate_lang_malay, R.string.translate_lang_malay_zh),
    INDONESIAN("id", R.string.translate_lang_indonesian, R.string.translate_lang_indonesian_zh),
    FILIPINO("tl", R.string.translate_lang_filipino, R.string.translate_lang_filipino_zh),
    HINDI("hi", R.string.translate_lang_hindi, R.string.translate_lang_hindi_zh),
    TURKISH("tr", R.string.translate_lang_turkish, R.string.translate_lang_turkish_zh),
    MONGOLIAN("mn", R.string.translate_lang_mongolian, R.string.translate_lang_mongolian_zh),
    URDU("ur", R.string.translate_lang_urdu, R.string.translate_lang_urdu_zh),
    ARABIC("ar", R.string.translate_lang_arabic, R.string.translate_lang_arabic_zh),
    CAMBODIAN("km", R.string.translate_lang_cambodian, R.string.translate_lang_cambodian_zh),
    BENGALI("bn", R.string.translate_lang_bengali, R.string.translate_lang_bengali_zh),
    POLISH("pl", R.string.translate_lang_polish, R.string.translate_lang_polish_zh),
    KANNADA("kn", R.string.translate_lang_kannada, R.string.translate_lang_kannada_zh),
    MARATHI("mr", R.string.translate_lang_marathi, R.string.translate_lang_marathi_zh),
    GUJARATI("gu", R.string.translate_lang_gujarati, R.string.translate_lang_gujarati_zh),
    TAMIL("ta", R.string.translate_lang_tamil, R.string.translate_lang_tamil_zh),
    MALAYALAM("ml", R.string.translate_lang_malayalam, R.string.translate_lang_malayalam_zh),
    TELUGU("te", R.string.translate_lang_telugu, R.string.translate_lang_telugu_zh),
    PUNJABI("pa", R.string.translate_lang_punjabi, R.string.translate_lang_punjabi_zh);

    val fullNameResId: Int get() = nameResId
    val englishNameRes: Int get() = nameResId
    val sortOrder: Int get() = ordinal

    fun lang(): String = code

    companion object {
        @JvmStatic
        fun fromNameResId(resId: Int): Language? = entries.firstOrNull { it.nameResId == resId }
    }
}
