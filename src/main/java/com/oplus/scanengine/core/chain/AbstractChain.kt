/*
 * Base node of a singly linked processing chain. next appends nodes at the tail, and dispatch runs
 * this node and then passes its output into the next node's dispatch, so each node runs nested
 * inside the one before it. An optional listener can stop the run, supply the result in place of
 * the subclass's proceed, and get prepare and finish hooks. The shared IChainCall hears of
 * interception, failure, error or the last node's success.
 */
package com.oplus.scanengine.core.chain

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.scanengine.tools.utils.LogUtils
import org.json.JSONException

abstract class AbstractChain<T>(val context: Context) : IChain<T> {
    companion object {
        private const val TAG = "AbstractChain"
    }

    private var nextNode: IChain<Any>? = null
    private var listener: IChainProcess<T>? = null

    fun setListener(callback: IChainProcess<T>): AbstractChain<T> {
        listener = callback
        return this
    }

    @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, JSONException::class)
    protected abstract fun proceed(input: T?): ChainResultData<*>

    /**
     * Recurses to the tail, so a.next(b).next(c) builds a→b→c. It returns this, so the head stays
     * the handle for dispatch.
     */
    override fun <R> next(next: IChain<R>): IChain<T> {
        if (nextNode != null) {
            nextNode!!.next(next)
        } else {
            nextNode = next as IChain<Any>
        }
        return this
    }

    override fun <B> dispatch(input: T?, call: IChainCall<B>?) {
        try {
            if (onIntercept()) {
                LogUtils.d(TAG, "current chain : " + javaClass + ", intercept")
                call?.onIntercept()
                return
            }

            onPrepared()
            val result = onProceed(input)
            // On Success, result.output becomes the next node's input. The last node hands it to
            // onSuccess, and any other state reports onFailed.
            if (result.state == ChainStateCode.Success) {
                if (nextNode != null) {
                    nextNode!!.dispatch(result.output, call)
                } else {
                    LogUtils.d(TAG, "current chain : " + javaClass + ", success and no next node")
                    call?.onSuccess(result.output as B?)
                }
            } else {
                call?.onFailed()
            }
        } catch (e: Exception) {
            // A later node catches its own exceptions inside its own dispatch. This catch sees
            // this node's errors and any exception thrown by a call's onSuccess or onFailed.
            call?.onError(e)
            LogUtils.d(TAG, e.stackTraceToString())
        } finally {
            // Runs even after interception or an exception. Because dispatch is nested, downstream
            // nodes finish before this node's onFinish runs.
            onFinish()
        }
    }

    private fun onIntercept(): Boolean {
        return if (listener != null) {
            listener!!.onIntercept()
        } else false
    }

    private fun onPrepared() {
        if (listener != null) {
            listener!!.onPrepared()
        }
    }

    @Throws(PackageManager.NameNotFoundException::class, InterruptedException::class, JSONException::class)
    private fun  onProceed(input: T?): ChainResultData<*> {
        // A non-null listener result replaces the subclass's proceed. A null result falls back to
        // it.
        val ret = if (listener == null) null else listener!!.proceed(input)
        return ret ?: proceed(input)
    }

    private fun onFinish() {
        if (listener != null) {
            listener!!.onFinish()
        }
    }

    /**
     * Default bodies let a listener override only the hooks it needs. A proceed that returns null
     * keeps the node's own logic.
     */
    interface IChainProcess<T> {
        fun proceed(input: T?): ChainResultData<*>? {
            return null
        }

        fun onIntercept(): Boolean {
            return false
        }

        fun onPrepared() {}
        fun onFinish() {}
    }
}
