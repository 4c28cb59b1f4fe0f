// Stand-in for the AI unit SDK's state of one unit (model) of a detector, as the AI service
// reports it.
package com.oplus.aiunit.core.data

class SimpleUnitInfo(private val available: Boolean, private val state: Int, private val unsupportedBySelf: Boolean) {
    fun isAvailable(): Boolean = available

    fun getState(): Int = state

    fun isUnsupportedBySelf(): Boolean = unsupportedBySelf

    override fun toString(): String = "SimpleUnitInfo($available, $state, $unsupportedBySelf)"
}
