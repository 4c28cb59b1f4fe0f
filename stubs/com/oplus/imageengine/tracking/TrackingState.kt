// Stand-in for the native tracking engine's tracking state (device library not on this machine):
// whether the tracked text is held since the last OCR update.
package com.oplus.imageengine.tracking

data class TrackingState(val tracking: Boolean = true) {
    fun clone(): TrackingState = copy()
}
