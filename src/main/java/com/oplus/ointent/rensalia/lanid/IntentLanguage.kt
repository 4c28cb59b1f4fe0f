/*
 * Languages the translate intent supports, each with a lower-case code; find returns the entry
 * whose code matches exactly, or null.
 */
package com.oplus.ointent.rensalia.lanid

enum class IntentLanguage(val lan: String) {
    ZH("zh"),
    EN("en"),
    JA("ja"),
    KO("ko"),
    FR("fr"),
    ES("es"),
    VI("vi")
    ;

    companion object {
        @JvmStatic
        fun find(s: String): IntentLanguage? {
            values().forEach {
                if (it.lan == s) {
                    return it
                }
            }
            return null
        }
    }

}
