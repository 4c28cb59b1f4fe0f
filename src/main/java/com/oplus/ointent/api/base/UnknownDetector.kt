package com.oplus.ointent.api.base

import android.content.Context

/**
 * An object that represents an unknown Intent Detector.
 *
 * @param context The Android context for this Detector.
 *
 */
internal class UnknownDetector(context: Context) : BaseDetectChain(context, TAG) {
    /**
     * Sets the thread name to "De-unknown".
     */
    companion object {
        private const val TAG = "unknown"
    }
}
