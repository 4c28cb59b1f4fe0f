/*
 * Reads and writes whole UTF-8 text through an already-open FileDescriptor, and both plugins use
 * it for their JSON files. Each method catches every Throwable and logs it rather than passing it
 * on, so a failed write is silent to the caller and a failed read returns null.
 */
package com.oplus.scanner.common.backup

import com.oplus.scanner.common.utils.LogUtils2
import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream

object FileDescriptorUtils {
    @JvmStatic
    fun writeFileContent(fd: FileDescriptor?, content: String) {
        val buffer = content.toByteArray(Charsets.UTF_8)
        try {
            // use closes the stream after writing, which also closes the descriptor passed in, so
            // a caller cannot write to it again.
            FileOutputStream(fd).use {
                it.write(buffer, 0, buffer.size)
                it.flush()
            }
        } catch (throwable: Throwable) {
            LogUtils2.logError("BRUtils", throwable.message)
        }
    }

    @JvmStatic
    fun readFileContent(fd: FileDescriptor?): String? {
        try {
            FileInputStream(fd).use { fileInputStream ->
                ByteArrayOutputStream().use { baos ->
                    val buffer = ByteArray(1024)
                    var len: Int
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes
                    // reads of 1024, 1024 and 452 bytes.
                    while ((fileInputStream.read(buffer, 0, buffer.size)).also { len = it } != -1) {
                        baos.write(buffer, 0, len)
                    }
                    // Decoding happens only after every chunk is gathered, so a multi-byte UTF-8
                    // character split across two chunks stays intact.
                    return baos.toString("utf-8")
                }
            }
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithCause("BRUtils", "getContentFromFile failed.", throwable)
        }
        // Reached only when opening or reading throws, so callers get null rather than partial
        // text.
        return null
    }
}
