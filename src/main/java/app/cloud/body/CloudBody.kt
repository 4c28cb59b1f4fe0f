/*
 * Builds encrypted, signed request bodies. A subclass fills body with plaintext in buildBody,
 * usually from its own init block through initBody. initBody then encrypts that text with a fresh
 * AES-GCM key, encrypts the key and IV with RSA-OAEP under the subclass publicKey, and packs both
 * as a JSON object with "key" and "text" fields. That object is signed and also stored as
 * compressedBytes. decryptValue reuses the AES key from the most recent initBody, so responses can
 * be decrypted only after a body was built.
 */
package app.cloud.body

import app.scanner.result.DocumentFileItem
import auth.signing.SigningUtils
import com.oplus.scanner.common.base.networks.client.ImageSearchBody
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.TimeLogger
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONException
import org.json.JSONObject

abstract class CloudBody(val documentFileItems: List<DocumentFileItem>) : ImageSearchBody(null) {
    open val appId: String
        get() = "YOUR_APP_ID"
    open val appSecret: String
        get() = "YOUR_APP_SECRET"

    abstract val publicKey: String

    /**
     * Plaintext produced by buildBody; it is encrypted, not sent as is.
     */
    var body = ""
    var encryptedBody: String = ""
        private set
    /**
     * Regenerated on every initBody call, retries included, so decryptValue always uses the key
     * from the last attempt.
     */
    private lateinit var aesSecretKey: SecretKey
    private lateinit var aesSecretKeyString: String
    private lateinit var ivString: String

    /**
     * Limits recursive rebuilds to five, so there are at most six attempts in all.
     */
    private var retryCount = 5

    @Throws(JSONException::class)
    abstract fun buildBody()

    open fun initBody() {
        TimeLogger.startTiming("init cloud body", "start init image")
        buildBody()
        TimeLogger.logElapsed("init cloud body", "finish init image")

        TimeLogger.startTiming("encoder body", "start")
        // 安全逻辑
        aesSecretKey = SigningUtils.generateAesKey()
        // The key travels Base64-encoded inside the RSA-wrapped string, which lets the receiver
        // rebuild it.
        aesSecretKeyString = Base64.getEncoder().encodeToString(aesSecretKey.encoded)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesSecretKey)
        // No IV is passed to init, so the cipher chooses a random one, which is read back here.
        ivString = Base64.getEncoder().encodeToString(cipher.iv)

        // 3. 加密业务参数
        val encryptedData = cipher.doFinal(this.body.toByteArray(StandardCharsets.UTF_8))
        val encryptedTextBase64 = Base64.getEncoder().encodeToString(encryptedData)

        // 4. 准备密钥对并加密
        val keyString = aesSecretKeyString + "&" + ivString

        // 5. 使用RSA公钥加密密钥信息
        val rsaCipher = Cipher.getInstance("RSA/NONE/OAEPPadding")
        // The RSA plaintext is "base64Key&base64Iv", so the receiver splits it on the ampersand.
        rsaCipher.init(Cipher.ENCRYPT_MODE, SigningUtils.decodeRsaPublicKey(publicKey))
        val encryptedKey = rsaCipher.doFinal(keyString.toByteArray(StandardCharsets.UTF_8))
        val encryptedKeyBase64 = Base64.getEncoder().encodeToString(encryptedKey)

        // 6. 构造加密请求体
        val encryptJson = JSONObject().apply {
            put("key", encryptedKeyBase64)
            put("text", encryptedTextBase64)
        }

        // 7. 签名加密请求体
        val jsonText = encryptJson.toString()
        // When canceled, encryptedBody becomes empty and compressedBytes holds the bytes of "{}"
        // instead of the envelope.
        if (!isCanceled) {
            val encryptedBodyTmp = SigningUtils.signRequest(null, jsonText, appId, appSecret)

            encryptedBody = encryptedBodyTmp
            compressedBytes = jsonText.toByteArray()
        } else {
            val emptyJson = JSONObject()
            encryptedBody = ""
            compressedBytes = emptyJson.toString().toByteArray()
        }

        // Integer kilobytes, for example 9,000,000 bytes / 1024 = 8789 KB, which is over 8192 and
        // triggers a retry.
        val size = (compressedBytes?.size ?: 0) / 1024
        AppLog.logDebug("HQDocBaseBody", "body size=$size KB, length=${jsonText.length}")
        if (retryCount > 0 && size > 8192 && !isCanceled) {
            AppLog.logWarn("HQDocBaseBody", "body is to large！ init body try again times=$retryCount")
            // Halves targetSizeKb (4096 becomes 2048) before buildBody runs again inside the
            // recursive initBody.
            this.targetSizeKb = this.targetSizeKb / 2
            retryCount -= 1
            initBody()
        }

        TimeLogger.logElapsed("encoder body", "finish encoder, size=${size}kb")
    }

    fun decryptValue(encryptedText: String?, iv: String?): String {
        // A null or empty ciphertext or IV returns an empty string without touching the key.
        if (encryptedText.isNullOrEmpty() || iv.isNullOrEmpty()) {
            return ""
        }

        try {
            //// 秘钥和向量都是base64处理的。
            val originKey: SecretKey? = SigningUtils.decodeAesKey(aesSecretKeyString)
            val param: GCMParameterSpec? = SigningUtils.decodeGcmParameterSpec(iv)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, originKey, param)
            // Kotlin's String(ByteArray) decodes as UTF-8, which matches the encoding used when
            // encrypting.
            return String(cipher.doFinal(Base64.getDecoder().decode(encryptedText)))
        } catch (e: Exception) {
            // Any failure, such as a wrong IV or a failed GCM tag check, is only logged, and the
            // caller gets an empty string.
            AppLog.logError("HQDocBaseBody", "decryptValue error ${e.message}")
            return ""
        }
    }
}
