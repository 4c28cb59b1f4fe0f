package com.oplus.travelengine.control.checker

import android.content.Context

/** One precondition of a travel-engine feature, checked before the engine is asked. */
interface CheckerCondition {
    val name: String

    fun check(context: Context): Boolean
}
