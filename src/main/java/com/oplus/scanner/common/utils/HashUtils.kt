/*
 * Produces lowercase hexadecimal MD5 digests, 32 characters long, of strings encoded as UTF-8 and
 * of byte arrays, through one extension function and a hex formatter.
 */
package com.oplus.scanner.common.utils

import android.annotation.SuppressLint
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    private val HEX_DIGITS = arrayOf(
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "a",
        "b",
        "c",
        "d",
        "e",
        "f"
    )

    @JvmStatic
    @SuppressLint("UnsafeHashAlgorithmDetector")
    @Throws(NoSuchAlgorithmException::class)
    fun md5(input: String): String {
        return input.toByteArray(StandardCharsets.UTF_8).md5()
    }

    @JvmStatic
    @SuppressLint("UnsafeHashAlgorithmDetector")
    fun ByteArray.md5(): String {
        // A new MessageDigest is fetched for each hash, so concurrent callers never share digest
        // state.
        val digest = MessageDigest.getInstance("MD5")
        val messageDigest = digest.digest(this)
        return toHex(messageDigest)
    }

    @JvmStatic
    fun toHex(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        for (b in data) {
            // and 0xff maps the signed byte to 0..255, so byte -1 prints as ff rather than
            // ffffffff.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    // The names other callers use for the MD5 hex digest.
    @JvmStatic
    fun hash(input: String): String = md5(input)

    @JvmStatic
    fun hashString(input: String): String = md5(input)

    @JvmStatic
    fun hashBytes(input: ByteArray): String = input.md5()
}
