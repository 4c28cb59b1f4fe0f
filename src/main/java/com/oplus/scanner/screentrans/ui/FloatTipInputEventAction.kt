package com.oplus.scanner.screentrans.ui

/**
 * Dismisses the floating tip when an input event is received.
 */
internal fun dismissFloatViewTip(floatViewTip: FloatViewTip) {
    // Takes no event, so the tip is dismissed whatever kind of input arrived.
    floatViewTip.dismiss()
}
