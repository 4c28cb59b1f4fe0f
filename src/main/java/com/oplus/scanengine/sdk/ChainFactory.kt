/*
 * A pass-through head link for a chain: proceed reports success carrying its input unchanged, and
 * next hands each link to AbstractChain, then returns the factory so further links can be
 * appended.
 */
package com.oplus.scanengine.sdk

import android.content.Context
import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.core.chain.IChain

class ChainFactory<T>(context: Context) : AbstractChain<T>(context) {

    companion object {
        private const val TAG = "ChainFactory"
    }

    override fun <R> next(next: IChain<R>): IChain<T> {
        super.next(next)
        return this
    }

    override fun proceed(data: T?): ChainResultData<*> {
        return ChainResultData(ChainStateCode.Success, data)
    }

    /**
     * Builds a new factory bound to the given context; nothing from the receiver is reused, so
     * callers use the returned instance.
     */
    fun create(context: Context): ChainFactory<T> {
        return ChainFactory<T>(context)
    }


}
