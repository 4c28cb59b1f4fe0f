/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes
 * of the key and IV strings as they are, and builds random alphanumeric strings that can serve as
 * those keys or IVs.
 */
package com.oplus.docscanner.ui.document.backup

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * aes 加密工具类
 */
object AesUtils {
    /**
     * Reverses encrypt when given the same key and IV strings; a wrong key usually shows up as
     * BadPaddingException, and input that is not a multiple of 16 bytes as
     * IllegalBlockSizeException.
     */
    @JvmStatic
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(encryptedData: ByteArray, aesKey: String, iv: String): ByteArray {
        // For CBC the IV's bytes must be exactly 16 long, and the key's bytes 16, 24 or 32 long,
        // or cipher.init throws.
        val ivSpec = IvParameterSpec(iv.toByteArray())
        val keySpec = SecretKeySpec(aesKey.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(encryptedData)
    }

    /**
     * Padding always adds 1 to 16 bytes, so 20 bytes of data become 32 bytes and 16 bytes also
     * become 32.
     */
    @JvmStatic
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(data: ByteArray, aesKey: String, iv: String): ByteArray {
        val ivSpec = IvParameterSpec(iv.toByteArray())
        val keySpec = SecretKeySpec(aesKey.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        return cipher.doFinal(data)
    }

    @JvmStatic
    fun generateRandomString(length: Int): String {
        val random = SecureRandom()
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        return StringBuilder(length).apply {
            // Each character is picked uniformly from 62 ASCII characters, so
            // generateRandomString(16) gives exactly 16 UTF-8 bytes, which is a valid AES-128 key
            // or CBC IV; a length of 0 gives an empty string.
            repeat(length) { append(chars[random.nextInt(chars.length)]) }
        }.toString()
    }
}
