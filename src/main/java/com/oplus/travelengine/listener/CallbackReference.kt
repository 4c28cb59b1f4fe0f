/*
 * Holds a value and lets exactly one of two paths take it: a resolve call, or the callback once 10
 * seconds pass. A state flag read and set under this object's lock decides which one wins. The
 * timer is armed only when a callback is given.
 */
package com.oplus.travelengine.listener

import android.os.Handler
import android.os.Looper

class CallbackReference<T>(
    private var value: T?,
    private var callback: ((T?) -> Unit)? = null
) {
    private val timeoutMillis = 10_000L // 注册监听后10s
    private var state: Int = NONE
    private val timeoutHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val timeoutRunnable = Runnable {
        onTimeout()
    }

    init {
        startTimeout()
    }

    private fun onTimeout() {
        synchronized(this) {
            // A resolve that has already run makes a late timeout do nothing.
            if (state != NONE) return
            state = PENDING
        }

        callback?.invoke(value)
    }

    fun startTimeout() {
        // Without a callback no timer is posted and the state stays NONE.
        if (callback == null) return
        synchronized(this) {
            state = NONE
        }
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis)
    }

    /**
     * @param cleanup 调用一次之后是否要清理内存 防止内存泄漏
     */
    fun resolve(cleanup: Boolean = true, block: (T?) -> Unit) {
        synchronized(this) {
            // After a timeout, the next resolve only resets the state to NONE and skips its block;
            // a resolve after that runs normally.
            if (state == PENDING) {
                state = NONE
                return
            }

            state = RESOLVED
        }

        if (callback != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable)
        }
        block(value)
        // With cleanup, later calls pass null to their block.
        if (cleanup) {
            value = null
        }
    }

    /** Hands the referenced callback to [block] once, as resolve does. */
    fun dispatch(block: (T?) -> Unit) = resolve(block = block)

    companion object {
        private const val NONE = 0 // 初始
        private const val PENDING = 1 // 超时
        private const val RESOLVED = 2 // 响应
    }

}
