package com.oplus.ointent.api.base

import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType

/**
 * One link of a detector chain: each detector handles its supported types and hands the input on
 * to [next].
 */
interface IDetectChain {
    val name: String
    var next: IDetectChain?

    fun init()

    fun setSupports(typeList: List<IntentType>)

    fun detectAll(input: IntentInput, output: IntentOutput)

    fun detectOnce(input: IntentInput, output: IntentOutput)

    fun release()
}
