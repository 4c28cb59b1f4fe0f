/*
 * Runs the given lambda once after calls to trigger() stop arriving for 300 ms, as a debounce.
 * Each trigger() posts a start message to a private HandlerThread, and the handler there drops any
 * pending run message and schedules a new one, so only the last trigger in a burst fires. The
 * lambda runs on that background thread, not on the caller's. quit(), bound to ON_DESTROY when
 * this is added as a lifecycle observer, stops further runs and ends the thread.
 */
package com.coloros.ocrscanner.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * 延时执行类,在一定的时长内,如果没有重复触发就执行runnable方法
 *
 * **/
class DelayRunUtil(val runnable: () -> Unit) : LifecycleObserver {

    companion object {
        const val TAG = "DelayRunUtil"

        const val MSG_DELAY_START = 0x1101

        const val MSG_RUN = 0x1102

        const val DELAY_MILLIS = 300L
    }

    var delay: Long = 0

    @Volatile
    private var destroyed = false

    private val handlerThread = HandlerThread("DelayHandlerThread").apply {
        start()
    }

    /**
     * Triggers at 0, 100 and 250 ms remove the run scheduled for 300 and 400 ms, so the lambda
     * runs once, at about 550 ms.
     */
    private val handler = object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_DELAY_START -> {
                    removeMessages(MSG_RUN)
                    sendEmptyMessageDelayed(MSG_RUN, DELAY_MILLIS)
                }

                MSG_RUN -> {
                    // The flag is checked here because a run message may already be in dispatch
                    // when quit() clears the queue.
                    if (!destroyed) {
                        runnable()
                    }
                }
            }
        }
    }

    /**
     * 如果需要延时执行，该方法去启动延时
     * **/
    fun trigger() {
        // Safe to call from any thread, since the timing work happens on the handler thread; after
        // quit() the looper is stopped and this has no effect.
        handler.sendEmptyMessage(MSG_DELAY_START)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun quit() {
        // The flag is set before the queue is cleared, so a run already in dispatch sees it and
        // skips the lambda.
        destroyed = true
        handler.removeCallbacksAndMessages(null)
        handlerThread.quit()
    }
}
