// Stand-in for the on-device AI service SDK's detector (a named model run by the AI service).
// The service and its models (NER, language id, address, schedule) are not on this machine:
// start reports the service missing and process leaves the output slot empty.
package com.oplus.rensalia.core.base

import android.content.Context
import com.oplus.aiunit.core.base.a_2

abstract class o_2<I, O>(context: Context, val name: String) : a_2(context) {

    abstract fun createInputSlot(): I

    abstract fun createOutputSlot(): O

    open fun getConfigMemoryPool(): IntArray = intArrayOf()

    open fun start(): Int = ERROR_SERVICE_MISSING

    open fun process(input: I, output: O): Int = ERROR_SERVICE_MISSING

    open fun stop() = Unit

    companion object {
        const val ERROR_SERVICE_MISSING = -1
    }
}
