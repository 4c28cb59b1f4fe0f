/*
 * Holds the mutable switches for a detection request, with one shared default instance.
 * addDisabled merges disabled types without duplicates, and clone copies each field into a new
 * instance.
 */
package com.oplus.ointent.api.base

import com.oplus.ointent.api.config.IntentType

class IntentOptions {

    companion object {

        /**
         * One instance is shared by every holder. Because its fields are vars, a change made
         * through any holder is seen by all of them.
         */
        val DEFAULT_OPTIONS = IntentOptions()
    }

    var optimize: Boolean = true
    var disabled: Array<IntentType>? = null
    var enableOnce: Boolean = false
    var fullTokenSecondDetect:Boolean = true
    var enhanceLanZHFilter:Boolean = true
    var currencyRateFilterSymbols:Boolean = false

    /**
     * When nothing is disabled yet, the given array is stored as is, repeats included. Otherwise a
     * new array is built with the old entries first, followed by the new ones. For example, [A, B]
     * plus [B, C] gives [A, B, C].
     */
    fun addDisabled(outDisabled: Array<IntentType>) {
        if (disabled == null) {
            disabled = outDisabled
            return
        }
        val list = mutableListOf<IntentType>()
        disabled?.forEach {
            if (!list.contains(it)) {
                list.add(it)
            }
        }
        outDisabled.forEach {
            if (!list.contains(it)) {
                list.add(it)
            }
        }
        disabled = list.toTypedArray()
    }

    fun clone(): IntentOptions {
        return IntentOptions().apply {
            this.optimize = this@IntentOptions.optimize
            // The array reference is shared with the clone rather than copied.
            this.disabled = this@IntentOptions.disabled
            this.enableOnce = this@IntentOptions.enableOnce
            this.fullTokenSecondDetect = this@IntentOptions.fullTokenSecondDetect
            this.enhanceLanZHFilter = this@IntentOptions.enhanceLanZHFilter
            this.currencyRateFilterSymbols = this@IntentOptions.currencyRateFilterSymbols
        }
    }

    override fun toString(): String {
        return "IntentOptions(optimize = ${optimize}," +
                " disabled = ${disabled?.contentToString()}," +
                " enableOnce = ${enableOnce}," +
                " fullTokenSecondDetect = ${fullTokenSecondDetect}," +
                " enhanceLanZHFilter = ${enhanceLanZHFilter}," +
                " currencyRateFilterSymbols = ${currencyRateFilterSymbols})"
    }
}
