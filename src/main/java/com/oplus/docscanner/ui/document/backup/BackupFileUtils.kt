/*
 * Moves bytes between File paths and FileDescriptors in 1024-byte chunks, and reads or writes
 * whole UTF-8 strings through descriptors. Only copyFile lets an IOException reach the caller. The
 * other three methods catch every Throwable and log it, and readContent then returns null. Each
 * method wraps its descriptor in a stream inside use, so the stream is closed on return, and
 * closing a stream built on a descriptor also closes that descriptor.
 */
package com.oplus.docscanner.ui.document.backup

import app.log.DocScannerLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

object BackupFileUtils {
    private const val TAG = "BRUtils"

    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(srcFile: File, dstFile: FileDescriptor) {
        val data = ByteArray(1024)
        var bytesRead: Int
        FileInputStream(srcFile).use { inputStream ->
            FileOutputStream(dstFile).use { outputStream ->
                do {
                    // The loop stops once read returns -1 at end of input; a 2500-byte file is
                    // written as 1024, 1024 and then 452 bytes.
                    bytesRead = inputStream.read(data)
                    if (bytesRead > 0) {
                        outputStream.write(data, 0, bytesRead)
                    }
                } while (bytesRead > 0)
                outputStream.flush()
            }
        }
    }

    @JvmStatic
    fun copyDescriptorToFile(srcFile: FileDescriptor, dstFile: File) {
        val data = ByteArray(1024)
        var bytesRead: Int
        // Unlike copyFile, failures here are only logged, including a dstFile whose parent
        // directory is missing, so a caller cannot tell a partial copy from a complete one.
        try {
            FileInputStream(srcFile).use { inputStream ->
                FileOutputStream(dstFile).use { outputStream ->
                    do {
                        bytesRead = inputStream.read(data)
                        if (bytesRead > 0) {
                            outputStream.write(data, 0, bytesRead)
                        }
                    } while (bytesRead > 0)
                    outputStream.flush()
                }
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, e.message)
        }
    }

    /**
     * write the whole content to the file as utf-8
     */
    @JvmStatic
    fun writeContent(outputStream: FileDescriptor?, content: String) {
        // A null descriptor makes the FileOutputStream constructor throw NullPointerException,
        // which the catch below absorbs, so nothing is written.
        val byte = content.toByteArray(Charset.forName("UTF-8"))
        try {
            FileOutputStream(outputStream).use { fileOutputStream ->
                fileOutputStream.write(byte, 0, byte.size)
                fileOutputStream.flush()
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "")
        }
    }

    /**
     * read the whole content of the file as a utf-8 string
     */
    @JvmStatic
    fun readContent(inputStream: FileDescriptor?): String? {
        return try {
            FileInputStream(inputStream).use { inputStream ->
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    val byteArray = ByteArray(1024)
                    var len: Int
                    while (inputStream.read(byteArray, 0, byteArray.size).also { len = it } != -1) {
                        byteArrayOutputStream.write(byteArray, 0, len)
                    }
                    // The collected bytes are decoded once, after the loop, so multi-byte UTF-8
                    // characters stay intact even when they straddle a 1024-byte chunk boundary.
                    byteArrayOutputStream.toString("utf-8")
                }
            }
        } catch (e: Throwable) {
            DocScannerLog.errorWithCause(TAG, "getContentFromFile failed.", e)
            null
        }
    }
}
