/*
 * Delivers one result to onData: whichever comes first of sendData or the timeout, which sends
 * defaultData. The timeout is posted on the main handler at construction (3000 ms by default), and
 * the AtomicBoolean lets only the first delivery through.
 */
package com.heytap.nearx.track.internal.common

import com.heytap.nearx.track.internal.extension.mainHandler
import com.heytap.nearx.track.internal.extension.runMaybeOnUi
import java.util.concurrent.atomic.AtomicBoolean

abstract class TimeoutObserver<T : Any?>(
    private val defaultData: T? = null,
    timeout: Long = 3000L,
    private val isUiThread: Boolean = false
) : Runnable {
    private val hasCallback = AtomicBoolean(false)
    abstract fun onData(data: T?)

    fun getDefaultData(): T? {
        return defaultData
    }

    init {
        mainHandler().postDelayed(this, timeout)
    }

    fun sendData(data: T?) {
        if (hasCallback.compareAndSet(false, true)) {
            // 数据返回后，无须处理超时逻辑
            mainHandler().removeCallbacks(this)
            runMaybeOnUi(isUiThread) { onData(data) }
        }
    }

    override fun run() {
        // 默认结果回调
        sendData(defaultData)
    }
}
