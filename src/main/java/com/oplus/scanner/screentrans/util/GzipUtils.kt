package com.oplus.scanner.screentrans.util

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

/**
 * Gzips the screen image that is sent for translation.
 */
object GzipUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun gzipToBytes(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }
}
