/*
 * Mutable holder for encoded bitmap bytes with optional scale and quality. Equality and hashing
 * use the byte content rather than the array reference, and since every field is a var, changing
 * one alters the hash of an instance already stored in a hash set.
 */
package app.scanner.result

data class UploadBitmapData(
    var scale: Float? = null,
    var quality: Int? = null,
    var data: ByteArray? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UploadBitmapData

        if (scale != other.scale) return false
        if (quality != other.quality) return false
        // Two null arrays count as equal; a null array against a non-null one does not.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scale?.hashCode() ?: 0
        // A null quality hashes like 0; equals still tells the two apart.
        result = 31 * result + (quality ?: 0)
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }
}
