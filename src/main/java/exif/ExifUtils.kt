package exif

import android.media.ExifInterface
import java.io.ByteArrayInputStream

/**
 * Reads the rotation that a JPEG's EXIF orientation asks for, in degrees (0 when it has none).
 */
object ExifUtils {
    fun readExifRotation(jpeg: ByteArray): Float {
        val orientation = runCatching {
            ExifInterface(ByteArrayInputStream(jpeg))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }
}
