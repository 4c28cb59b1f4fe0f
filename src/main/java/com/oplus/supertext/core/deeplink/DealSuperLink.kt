package com.oplus.supertext.core.deeplink

import android.util.Patterns

/**
 * Tells what kind of link a selected text is, as the super-text report counts it: -1 plain text,
 * 0 an email address, 1 a phone number, 2 a web address.
 */
class DealSuperLink {
    fun getLinkType(text: String): Int {
        val trimmed = text.trim()
        return when {
            Patterns.EMAIL_ADDRESS.matcher(trimmed).matches() -> 0
            Patterns.PHONE.matcher(trimmed).matches() -> 1
            Patterns.WEB_URL.matcher(trimmed).matches() -> 2
            else -> -1
        }
    }
}
