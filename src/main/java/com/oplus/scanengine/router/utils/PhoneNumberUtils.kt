package com.oplus.scanengine.router.utils

import java.util.regex.Pattern

object PhoneNumberUtils {

    private const val REGEX1 = "[0-9]*"
    private const val REGEX2 = "0\\d{2,3}[-]?[0-9]*"

    /**
     * This accepts digits only, including the empty string. It also accepts a 0 followed by 2–3
     * digits, an optional dash and more digits, e.g. "010-12345".
     */
    fun legal(phone: String): Boolean {
        if (Pattern.compile(REGEX1).matcher(phone).matches()) {
            return true
        }
        return Pattern.compile(REGEX2).matcher(phone).matches()
    }
}
