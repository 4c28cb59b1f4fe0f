/*
 * Summarizes whether a named detection is usable, built either from a list of unit records or from
 * explicit flags; toString is its only output.
 */
package com.oplus.aiunit.core.data

class DetectInfo private constructor(private val detectName: String) {
    private var units: ArrayList<SimpleUnitInfo> = arrayListOf()
    private var available: Boolean = false
    private var state: Int = 0
    private var unsupportedBySelf: Boolean = false

    /**
     * The given list is kept as is, not copied; with an empty list available stays false, state 0
     * and unsupportedBySelf false.
     */
    constructor(detectName: String, list: ArrayList<SimpleUnitInfo>) : this(detectName) {
        this.units = list
        val size = units.size
        // Take the state of the first available unit, or of the first unit if none is available
        for (i in 0 until size) {
            if(units[i].isAvailable()) {
                available = true
                unsupportedBySelf = units[i].isUnsupportedBySelf()
                state = units[i].getState()
                break
            }
        }
        if(!available && units.isNotEmpty()) {
            state = units[0].getState()
            unsupportedBySelf = units[0].isUnsupportedBySelf()
        }
    }

    constructor(detectName: String, isAvailable: Boolean, isSupported: Boolean) : this(detectName) {
        this.available = isAvailable
        // For example, isAvailable true gives state 1 and false gives 0.
        state = if (isAvailable) 1 else 0
        // Stored inverted, so isSupported true gives unsupportedBySelf false.
        unsupportedBySelf = !isSupported
    }

    override fun toString(): String {
        return "DetectInfo($detectName, $state -> $units, $available, $unsupportedBySelf)"
    }
}
