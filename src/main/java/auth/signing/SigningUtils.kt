/*
 * Decodes Base64 strings into AES keys, RSA public keys and GCM parameters, generates fresh AES
 * keys, and signs requests with HMAC-SHA256. No state is kept, so each function can be called
 * alone and in any order.
 */
package auth.signing

import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.Locale
import java.util.TreeMap

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.digest.HmacAlgorithms
import org.apache.commons.codec.digest.HmacUtils

object SigningUtils {
    /**
     * @param rawKey Base64 encoded string
     */
    @JvmStatic
    fun decodeAesKey(rawKey: String?): SecretKey {
        // Key length follows the decoded bytes: 24 Base64 characters decode to 16 bytes, giving a
        // 128-bit AES key.
        val decodedKey: ByteArray = Base64.getDecoder().decode(rawKey)
        return SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
    }

    @JvmStatic
    fun decodeRsaPublicKey(rawKey: String?): RSAPublicKey {
        val decodedKey: ByteArray = Base64.getDecoder().decode(rawKey)
        val kf = KeyFactory.getInstance("RSA")
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA key.
        return kf.generatePublic(X509EncodedKeySpec(decodedKey)) as RSAPublicKey
    }

    @JvmStatic
    fun decodeGcmParameterSpec(rawKey: String?): GCMParameterSpec {
        val decodedKey: ByteArray = Base64.getDecoder().decode(rawKey)
        // The decoded bytes become the GCM IV, and the authentication tag length is fixed at 128
        // bits.
        return GCMParameterSpec(128, decodedKey)
    }

    @JvmStatic
    fun generateAesKey(): SecretKey {
        val keyGenerator: KeyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(128)
        return keyGenerator.generateKey()
    }

    @JvmStatic
    fun signRequest(
        query: Map<String, String>?,
        body: String,
        appId: String,
        secretKey: String
    ): String {
        // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale; the
        // millisecond timestamp makes equal inputs sign differently over time.
        val prefix = String.format(
            Locale.ENGLISH,
            "ai-auth-v1/%s/%d/",
            appId,
            System.currentTimeMillis()
        )
        val builder: StringBuilder = StringBuilder(prefix)
        if (query != null) {
            // sort query by keys
            val sortedQuery: TreeMap<String, String> = TreeMap<String, String>(query)
            val iter: MutableIterator<MutableMap.MutableEntry<String, String>> =
                sortedQuery.entries.iterator()
            while (iter.hasNext()) {
                val element: MutableMap.MutableEntry<String, String> = iter.next()
                val key: String? = element.key
                val value: String? = element.value
                builder.append(key).append("=").append(value).append("&")
            }
        }
        builder.append(body)
        val sign = HmacUtils(
            HmacAlgorithms.HMAC_SHA_256,
            secretKey
        ).hmac(builder.toString())
        // Only the signature is encoded; the prefix goes back in plain text, so the appId and
        // timestamp travel with it.
        return prefix + String(org.apache.commons.codec.binary.Base64.encodeBase64(sign))
    }
}
