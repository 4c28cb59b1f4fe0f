/*
 * Passes when the state chosen by the code holds: 2 asks OCarUtils.isInCarCast, 4 asks
 * isConnectedByVersion, and any other code fails.
 */
package com.oplus.travelengine.control.checker

import android.content.Context
import app.car.OCarUtils

class OCarStateChecker(
    private val state: Int
) : CheckerCondition {

    override val name: String
        get() = "OCarStateChecker"

    override fun check(context: Context): Boolean {
        return when (state) {
            2 -> {
                OCarUtils.isInCarCast(context)
            }
            4 -> {
                OCarUtils.isConnectedByVersion(context)
            }
            else -> {
                false
            }
        }
    }
}
