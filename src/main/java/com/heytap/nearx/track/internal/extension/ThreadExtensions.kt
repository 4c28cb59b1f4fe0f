package com.heytap.nearx.track.internal.extension

import android.os.Handler
import android.os.Looper
import com.oplus.scanner.common.utils.ThreadUtils

/*
 * Thread helpers of the tracking code: the main-thread handler, and running a block on the main
 * thread when asked (TimeoutObserver's callback).
 */

fun mainHandler(): Handler = ThreadUtils.getMainHandler()

fun runMaybeOnUi(onUi: Boolean, block: () -> Unit) {
    if (onUi && Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler().post(block)
    } else {
        block()
    }
}
