package com.oplus.ointent.api.base

import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput

/**
 * Asked by each detector before it hands on to the next one; true stops the chain.
 */
interface IIntentInterceptor {
    fun isInterrupt(input: IntentInput, output: IntentOutput, detectName: String): Boolean
}
