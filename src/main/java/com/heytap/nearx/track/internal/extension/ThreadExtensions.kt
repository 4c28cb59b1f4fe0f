package com.heytap.nearx.track.internal.extension

import android.os.Handler
import android.os.Looper

/*
 * Thread helpers of the tracking code: the main-thread handler, and running a block on the main
 * thread when asked (TimeoutObserver's callback).
 */

private val mainThreadHandler by lazy { Handler(Looper.getMainLooper()) }

fun mainHandler(): Handler = mainThreadHandler

fun runMaybeOnUi(onUi: Boolean, block: () -> Unit) {
    if (onUi && Looper.myLooper() != Looper.getMainLooper()) {
        mainThreadHandler.post(block)
    } else {
        block()
    }
}
