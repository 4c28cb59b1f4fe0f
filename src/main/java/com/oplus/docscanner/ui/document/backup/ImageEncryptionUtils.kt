/*
 * Encrypts or decrypts a whole file with AesUtils by reading it fully into memory, transforming it
 * in one call and writing the result. Decryption reads from a descriptor and writes a File, and
 * encryption does the reverse. A null or empty key or IV makes either method log and return
 * without touching the output. Any I/O or cipher failure is thrown to the caller.
 */
package com.oplus.docscanner.ui.document.backup

import app.log.DocScannerLog
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object ImageEncryptionUtils {
    private const val TAG = "EncryptionUtil"

    @JvmStatic
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptFile(
        encryptedFile: FileDescriptor,
        decryptedFile: File,
        aesKey: String?,
        iv: String?
    ) {
        // Returning here instead of throwing means the caller gets no signal that decryptedFile
        // was never written.
        if (aesKey.isNullOrEmpty() || iv.isNullOrEmpty()) {
            DocScannerLog.debug(TAG, "decryptImageFile:  aesKey or iv is Null")
            return
        }
        val fileInputStream = FileInputStream(encryptedFile)
        val fileContent = fileInputStream.readBytes()
        fileInputStream.close()

        // Decryption runs before decryptedFile is opened, so a wrong key or corrupt input throws
        // without creating or truncating the destination.
        val decryptedContent = AesUtils.decrypt(fileContent, aesKey, iv)
        val fileOutputStream = FileOutputStream(decryptedFile)
        fileOutputStream.use { it.write(decryptedContent) }
    }

    @JvmStatic
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptFile(
        sourceFile: File,
        destFile: FileDescriptor,
        aesKey: String?,
        iv: String?
    ) {
        if (aesKey.isNullOrEmpty() || iv.isNullOrEmpty()) {
            DocScannerLog.debug(TAG, "encryptImageFile:  aesKey or iv is Null")
            return
        }
        val fileInputStream = FileInputStream(sourceFile)
        val fileContent = ByteArray(sourceFile.length().toInt())
        fileInputStream.read(fileContent)
        fileInputStream.close()

        // The output grows to the next multiple of 16 bytes, by at least one byte: a 1000-byte
        // image becomes 1008 bytes and a 1024-byte one becomes 1040.
        val encryptedContent = AesUtils.encrypt(fileContent, aesKey, iv)

        val fileOutputStream = FileOutputStream(destFile)
        fileOutputStream.write(encryptedContent)
        fileOutputStream.close()
    }
}
