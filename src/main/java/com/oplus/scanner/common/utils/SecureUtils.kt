/*
 * Encrypts and decrypts text with an AES-GCM key held in the Android Keystore, behind a switch.
 * While encryptionEnabled is false, as it is initialised, both calls return the input unchanged
 * and turn null into an empty string.
 */
package com.oplus.scanner.common.utils

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object SecureUtils {
    private const val TAG = "SecureUtils"

    private var encryptionEnabled = false

    private val charset = Charsets.UTF_8

    /**
     * Generated under the Keystore alias only on the first encrypt or decrypt that runs with
     * encryption enabled; a failure here is caught and logged by that call.
     */
    private val secretKey: SecretKey by lazy {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val keyParams = KeyGenParameterSpec.Builder("kp1",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setIsStrongBoxBacked(false)
            .build()
        keyGenerator.init(keyParams)
        keyGenerator.generateKey()
    }

    @JvmStatic
    fun encrypt(content: String?): String {
        if (!encryptionEnabled) {
            return content ?: ""
        }
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            // The result is Base64 text with line breaks, since Base64.DEFAULT inserts them, and
            // decrypt decodes the same form.
            val encryptData = cipher.doFinal(content?.toByteArray(charset))
            val encoded = Base64.encode(encryptData, Base64.DEFAULT)
            String(encoded, charset)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "encrypt error! $e")
            // Any error is logged and the input is returned as given, with null as an empty
            // string.
            content ?: ""
        }
    }

    @JvmStatic
    fun decrypt(content: String?): String {
        if (!encryptionEnabled) {
            return content ?: ""
        }
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), charset)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "decrypt error! $e")
            content ?: ""
        }
    }
}
