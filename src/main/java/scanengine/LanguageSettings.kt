package scanengine

import android.content.Context
import com.coloros.ocrscanner.repository.local.Language
import com.oplus.scanner.common.utils.ApplicationHolder

/**
 * The older photo translation's chosen pair of languages (Language values), kept across starts;
 * the default pair is Language.getDefaultValue().
 */
class LanguageSettings {
    private val prefs by lazy {
        ApplicationHolder.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    var fromLanguage: Int
        get() = prefs.getInt(KEY_FROM, Language.getDefaultValue().first)
        set(value) = prefs.edit().putInt(KEY_FROM, value).apply()

    var toLanguage: Int
        get() = prefs.getInt(KEY_TO, Language.getDefaultValue().second)
        set(value) = prefs.edit().putInt(KEY_TO, value).apply()

    private companion object {
        const val PREFS = "ocr_translate_language"
        const val KEY_FROM = "from"
        const val KEY_TO = "to"
    }
}
