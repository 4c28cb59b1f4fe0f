// Stand-in for the native tracking engine (a device library that isn't on this machine). It
// holds the text of the last OCR update and reports it for each tracked frame as unmoved (an
// identity homography, no offset, no velocity): the camera is taken as held still.
package com.oplus.imageengine.tracking

import ocr.wrap.OcrResultWrap
import kotlin.math.abs

class TrackingEngine(settings: Any?) {

    @Volatile
    private var last: TrackUpdate? = null

    fun update(update: TrackUpdate, data: ByteArray, rotation: Int) {
        last = update
    }

    fun track(frame: FrameInfo, data: ByteArray, rotation: Int): TrackingResult? {
        val update = last ?: return null
        // Text found in a frame of another size doesn't fit this one.
        if (update.frame.width != frame.width || update.frame.height != frame.height) {
            return null
        }
        return TrackingResult(0.0, 1.0, doubleArrayOf(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0), update.ocrResult, doubleArrayOf(0.0, 0.0))
    }

    class TrackingResult(
        val offset: Double,
        val score: Double,
        val homography: DoubleArray,
        val ocrResult: OcrResultWrap,
        val velocity: DoubleArray
    ) {
        /** Scale between the tracked frame and the result's points (tracked at full size). */
        val confidence: Double = 1.0
        val state: TrackingState = TrackingState()

        fun isEmpty(): Boolean = ocrResult.isEmpty

        fun isConsistent(lastScore: Double, lastState: TrackingState?, tolerance: Double): Boolean {
            return lastScore >= 0 && lastState == state && abs(score - lastScore) <= tolerance
        }
    }
}
