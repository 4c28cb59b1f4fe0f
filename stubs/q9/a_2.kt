// Stand-in for an obfuscated message-digest library (name hidden by the build): c() digests the
// UTF-8 bytes of a text. Which algorithm the hidden call uses isn't known; SHA-256 is taken.
package q9

import java.security.MessageDigest

object a_2 {
    @JvmStatic
    fun c(text: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
}
