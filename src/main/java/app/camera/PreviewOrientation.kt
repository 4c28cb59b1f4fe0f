/*
 * Works out preview and image rotation for camera2 output. computeTransformMatrix combines the
 * display rotation with the sensor orientation and lens direction to decide whether the
 * TextureView content needs an axis-swapping scale before being rotated back by the display angle.
 * readExifRotation separately maps JPEG EXIF orientation tags to degrees.
 */
package app.camera

import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.media.ExifInterface
import android.util.Size
import android.view.TextureView
import java.io.ByteArrayInputStream

object PreviewOrientation {

    /**
     * Compute (sensorOrientation - rotationAngle * lensFacingFactor + 360) % 360.
     */
    private fun computeRotation(chars: CameraCharacteristics, rotationAngle: Int): Int {
        val sensorOrientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val lensFacing = chars.get(CameraCharacteristics.LENS_FACING)
        // A front lens subtracts the display angle, while back, external or unreported lenses add
        // it.
        val lensFacingFactor = if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) 1 else -1

        // Example: a back sensor at 90 with angle 90 gives (90+90+360)%360 = 180, and a front
        // sensor at 270 with angle 90 gives (270-90+360)%360 = 180.
        return (sensorOrientation - rotationAngle * lensFacingFactor + 360) % 360
    }

    /** Reads the EXIF orientation of image bytes as degrees; 0 when it cannot be read. */
    @JvmStatic
    fun readExifRotation(bytes: ByteArray?): Int {
        val exifOrientation = try {
            ExifInterface(ByteArrayInputStream(bytes))
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Throwable) {
            // Null bytes and unreadable data both end up here as 0; mirrored and transposed tags
            // also map to 0 below.
            return 0
        }
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_NORMAL -> 0
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * Compute TextureView preview correction matrix.
     * Scales only when the computed rotation is a multiple of 180 degrees, then rotates.
     */
    @JvmStatic
    fun computeTransformMatrix(
        containerView: TextureView,
        characteristics: CameraCharacteristics,
        displayOrientation: Int,
    ): Matrix {
        val rotationAngle = displayOrientation * 90
        val sourceSize = Size(containerView.width, containerView.height)
        val isSizeChanged = computeRotation(characteristics, rotationAngle) % 180 != 0

        val px = sourceSize.width / 2f
        val py = sourceSize.height / 2f

        return Matrix().apply {
            if (!isSizeChanged) {
                // Example: a 1080x1920 view scales x by 1920/1080 and y by 1080/1920 about its
                // center.
                setScale(
                    sourceSize.height.toFloat() / sourceSize.width,
                    sourceSize.width.toFloat() / sourceSize.height,
                    px, py
                )
            }
            // postRotate runs after the scale, and it turns the view back by the display angle,
            // for example -90 degrees for displayOrientation 1.
            postRotate(-rotationAngle.toFloat(), px, py)
        }
    }
}
