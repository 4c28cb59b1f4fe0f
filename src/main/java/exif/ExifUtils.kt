package exif

import android.media.ExifInterface
import java.io.ByteArrayInputStream

/**
 * Reads the rotation that a JPEG's EXIF orientation asks for, in degrees (0 when it has none).
 */
object ExifUtils {
    fun readExifRotation(jpeg: ByteArray): Float = rotationOf { ExifInterface(ByteArrayInputStream(jpeg)) }

    /** The same for a picture file; 0 when the file can't be read. */
    fun readExifRotation(path: String): Float = rotationOf { ExifInterface(path) }

    private fun rotationOf(open: () -> ExifInterface): Float {
        val orientation = runCatching {
            open().getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }
}
