package digest

import java.security.MessageDigest

/**
 * The digest that the request signers (SignUtils, the screen translation request) hex-encode: SHA-256 of the string's UTF-8
 * bytes.
 */
object Digest {
    @JvmStatic
    fun digest(value: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
}
