/*
 * Decrypts Base64 text laid out as a 16-byte IV followed by AES-CBC ciphertext with PKCS5 padding,
 * and returns the result as UTF-8.
 */
package app.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesDecryptor {
    fun decryptAes(ciphertextB64: String, key: ByteArray): String {
        // The first 16 bytes carry the IV, the rest is the ciphertext
        val encryptedData = Base64.getDecoder().decode(ciphertextB64)
        // Decoded input shorter than 16 bytes makes copyOfRange throw.
        val iv = encryptedData.copyOfRange(0, 16)
        val ciphertext = encryptedData.copyOfRange(16, encryptedData.size)

        // The key must be 16, 24 or 32 bytes long, or cipher.init throws.
        val secretKey = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))

        // doFinal throws on a wrong key or on damaged padding.
        val decryptedData = cipher.doFinal(ciphertext)
        return String(decryptedData, charset("UTF-8"))
    }
}
