package util.unsigned

/**
 * Flipping the sign bit maps unsigned order onto signed order: 0 becomes Int.MIN_VALUE and -1 (all
 * ones) becomes Int.MAX_VALUE.
 */
fun compareUnsignedInt(i1: Int, i2: Int): Int =
    (i1 xor Int.MIN_VALUE).compareTo(i2 xor Int.MIN_VALUE)

fun compareUnsignedLong(l1: Long, l2: Long): Int =
    (l1 xor Long.MIN_VALUE).compareTo(l2 xor Long.MIN_VALUE)


fun toUnsignedString(x: Long, radix: Int): String =
if (x >= 0) {
    x.toString(radix)
} else {
    // Divide the halved value so the quotient stays non-negative, then
    // correct quotient and remainder by at most one step.
    val rem = radix.toLong()
    // For x = -1 and radix 10, t = 1844674407370955160 and r = 15, corrected to t = ...161 and r =
    // 5, giving "18446744073709551615".
    var t = (x ushr 1) / rem shl 1
    var r = x - t * rem
    if (r >= rem) {
        r -= rem
        t += 1
    }
    t.toString(radix) + r.toString(radix)
}
