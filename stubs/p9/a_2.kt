// Stand-in for an obfuscated hex codec library (name hidden by the build): b() encodes bytes as
// lowercase hexadecimal characters.
package p9

object a_2 {
    private val DIGITS = "0123456789abcdef".toCharArray()

    @JvmStatic
    fun b(data: ByteArray): CharArray {
        val out = CharArray(data.size * 2)
        data.forEachIndexed { i, byte ->
            out[2 * i] = DIGITS[(byte.toInt() shr 4) and 0xF]
            out[2 * i + 1] = DIGITS[byte.toInt() and 0xF]
        }
        return out
    }
}
