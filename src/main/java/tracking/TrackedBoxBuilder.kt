package tracking

import org.opencv.core.Point
import org.opencv.core.RotatedRect
import org.opencv.core.Size

/** Maps a box found in a camera frame onto the preview, which shows the frame scaled. */
object TrackedBoxBuilder {

    fun build(box: RotatedRect?, scale: Float): RotatedRect? = box?.let { applyScale(it, scale) }

    /** Scales the centre and the size alike; the angle stays. */
    fun applyScale(box: RotatedRect, scale: Float): RotatedRect {
        return RotatedRect(
            Point(box.center.x * scale, box.center.y * scale),
            Size(box.size.width * scale, box.size.height * scale),
            box.angle
        )
    }
}
