/*
 * Receives the outcome of a chain run; onIntercept does nothing unless it is overridden.
 */
package com.oplus.scanengine.core.chain

interface IChainCall<in T> {
    fun onIntercept() {}
    fun onSuccess(result : T?)
    fun onError(e: Exception)
    fun onFailed()
}
