/*
 * The result of one node, which is Fail with no output by default.
 */
package com.oplus.scanengine.core.chain

data class ChainResultData<B>(
    var state: ChainStateCode = ChainStateCode.Fail,
    var output: B? = null
)
