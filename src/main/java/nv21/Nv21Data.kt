/*
 * Holds a byte array together with a width and height. equals and hashCode compare the array's
 * contents rather than its reference, and both leave out detectResult. Two instances that differ
 * only in detectResult are therefore equal and hash alike.
 */
package nv21

data class Nv21Data(
    val nv21: ByteArray,
    val width: Int,
    val height: Int,
    private val detectResult: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Nv21Data

        if (!nv21.contentEquals(other.nv21)) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = nv21.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
