// Stand-in for the tracking SDK's callback registry (outside code): keeps the callbacks of calls
// sent to another process under ids, until their answers come back.
package com.heytap.nearx.track.internal.storage.db

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class CallbackInvokeManager {
    private val ids = AtomicInteger()
    private val callbacks = ConcurrentHashMap<Int, Any>()

    private fun keep(callback: Any?): Int {
        val id = ids.incrementAndGet()
        if (callback != null) callbacks[id] = callback
        return id
    }

    fun register(callback: ((Int) -> Unit)?): Int = keep(callback)

    fun <T> addParamCallback(callback: ((T) -> Unit)?): Int = keep(callback)

    fun addCallback(callback: (() -> Unit)?): Int = keep(callback)

    @Suppress("UNCHECKED_CAST")
    fun getIntCallback(id: Int): ((Int?) -> Unit)? = callbacks.remove(id) as? (Int?) -> Unit

    @Suppress("UNCHECKED_CAST")
    fun getParamCallback(id: Int): ((Any?) -> Unit)? = callbacks.remove(id) as? (Any?) -> Unit

    @Suppress("UNCHECKED_CAST")
    fun getVoidCallback(id: Int): (() -> Unit)? = callbacks.remove(id) as? () -> Unit

    fun getCallback(id: Int): (() -> Unit)? = getVoidCallback(id)
}
