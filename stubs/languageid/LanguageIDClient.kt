/*
 * Stand-in for the on-device language identification service client. The service is a system AI
 * component that can't be had here; this client identifies no language (an empty answer), so
 * callers take their own fallback.
 */
package languageid

import android.content.Context

class LanguageIDClient(context: Context) {

    /** A language found in a text, as a BCP 47 tag such as "en" or "sr-Latn". */
    class IdentifiedLanguage(val languageTag: String?)

    /** The languages found in [text], the likeliest first. */
    fun detectLanguages(text: String): List<IdentifiedLanguage>? = emptyList()
}
