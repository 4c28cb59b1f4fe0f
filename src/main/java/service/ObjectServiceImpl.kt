package service

import app.scanner.result.Nv21Data
import com.oplus.scanner.common.base.datas.SubjectInfo

/**
 * The Object tab's frame service. Sharpness is the variance of the Laplacian of the frame's
 * luminance plane (sampled on a grid). Tracking keeps the last detected subjects in place while
 * the device holds still, and drops them once it moves faster than MAX_TRACK_SPEED, so the next
 * detection places them again.
 */
class ObjectServiceImpl : ObjectService {

    @Volatile
    private var tracked: List<SubjectInfo> = emptyList()

    override fun blurScore(frame: Nv21Data): Double? {
        val w = frame.width
        val h = frame.height
        if (w < 3 || h < 3 || frame.nv21.size < w * h) return null
        val y = frame.nv21
        val step = maxOf(1, minOf(w, h) / SAMPLES)
        var sum = 0.0
        var sumSq = 0.0
        var n = 0
        var row = 1
        while (row < h - 1) {
            var col = 1
            while (col < w - 1) {
                val i = row * w + col
                val lap = (y[i - 1].toInt() and 0xff) + (y[i + 1].toInt() and 0xff) +
                        (y[i - w].toInt() and 0xff) + (y[i + w].toInt() and 0xff) - 4 * (y[i].toInt() and 0xff)
                sum += lap
                sumSq += lap.toDouble() * lap
                n++
                col += step
            }
            row += step
        }
        if (n == 0) return null
        val mean = sum / n
        return sumSq / n - mean * mean
    }

    override fun recordDetection(frame: Nv21Data, subjects: List<SubjectInfo>) {
        tracked = ArrayList(subjects)
    }

    override fun track(frame: Nv21Data, speed: Double): List<SubjectInfo>? {
        if (speed > MAX_TRACK_SPEED) {
            tracked = emptyList()
            return null
        }
        return tracked.takeIf { it.isNotEmpty() }
    }

    companion object {
        private const val SAMPLES = 160
        /** Change of acceleration (m/s², SpeedSensorTracker) above which the subjects are lost. */
        private const val MAX_TRACK_SPEED = 1.5
    }
}
