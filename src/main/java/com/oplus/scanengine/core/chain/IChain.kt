/*
 * A chain node that links further nodes and runs on a nullable input.
 */
package com.oplus.scanengine.core.chain

interface IChain<T> {
    fun <R> next(next: IChain<R>): IChain<T>
    fun <V> dispatch(input: T?, call: IChainCall<V>?)
}
