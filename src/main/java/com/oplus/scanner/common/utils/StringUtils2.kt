package com.oplus.scanner.common.utils

import java.util.Base64

private const val TAG = "StringUtils"

/**
 * Always puts exactly two stars between the kept ends, whatever the hidden length. "abcdefgh"
 * gives "ab**gh". "abcd" (length <= start + end) is returned unchanged.
 */
fun String.mask(start: Int = 2, end: Int = 2): String = if (length > start + end) {
    val startPart = substring(0, start)
    val endPart = substring(length - end, length)
    buildString {
        append(startPart)
        repeat(2) { append('*') }
        append(endPart)
    }
} else {
    this
}

/**
 * Returns null instead of throwing. Bytes are UTF-8.
 */
fun String.encodeBase64() = kotlin.runCatching {
    String(Base64.getEncoder().encode(toByteArray()))
}.onFailure {
    LogUtils2.logError(TAG, "encodeBase64 error ${it.message}")
}.getOrNull()

fun String.encodeBase64Twice() = kotlin.runCatching {
    encodeBase64()?.encodeBase64()
}.onFailure {
    LogUtils2.logError(TAG, "toBase64Twice error ${it.message}")
}.getOrNull()

/** The calls above under the holder name their callers use. */
object StringUtils {
    @JvmStatic
    fun encodeBase64Twice(text: String): String? = text.encodeBase64Twice()

    /** Keeps two characters at each end and hides the middle; null stays null. */
    @JvmStatic
    fun maskMiddle(text: String?): String? = text?.mask()
}

/** The bytes as Base64 text. */
fun ByteArray.encode(): String = String(Base64.getEncoder().encode(this))

/** The MD5 digest of the text, in hex. */
fun String.digest(): String = HashUtils.md5(this)

/** The bitmap as JPEG bytes at full quality. */
fun android.graphics.Bitmap.toJpegBytes(): ByteArray = BitmapUtils2.toJpegBytes(this)

/** The masking above under the holder name its callers use. */
object StringUtils2 {
    @JvmStatic
    fun mask(text: String): String = text.mask()
}
