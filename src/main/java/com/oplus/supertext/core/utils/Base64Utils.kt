/*
 * Base64-encodes strings or bytes with the standard java.util encoder. encodeBytes does the
 * encoding and both other methods go through it, so any throwable it raises is logged and becomes
 * null for every caller.
 */
package com.oplus.supertext.core.utils

import java.util.Base64

object Base64Utils {

    @JvmStatic
    fun encodeToBytes(input: String): ByteArray? {
        val bytes = input.toByteArray(charset = Charsets.UTF_8)

        return encodeBytes(bytes)
    }

    @JvmStatic
    fun encodeBytes(input: ByteArray): ByteArray? {
        return runCatching { Base64.getEncoder().encode(input) }
            .onFailure { error ->
                SuperTextLog.errorWithThrowable(
                    TAG,
                    "encode, error",
                    error
                )
            }
            .getOrNull()
    }

    @JvmStatic
    fun encodeToString(input: ByteArray): String? {
        val encodedBytes = encodeBytes(input) ?: return null

        return String(encodedBytes, Charsets.UTF_8)
    }

    private const val TAG = "Base64Utils"
}
