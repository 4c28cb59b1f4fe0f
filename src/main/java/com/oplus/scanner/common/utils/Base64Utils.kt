package com.oplus.scanner.common.utils

import android.util.Base64

/**
 * Base64 text of image bytes for the request bodies, on one line.
 */
object Base64Utils {

    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
