/*
 * Wraps a Kotlin function as an Observer and passes each changed value to it.
 */
package com.oplus.scanner.ui.translate

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>,
    FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two observers are equal when they wrap the same function delegate, so a new wrapper around
     * the same lambda matches one already registered.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) return false

        return functionDelegate == other.functionDelegate
    }

    /**
     * Hashes the delegate so that equal wrappers also get equal hash codes.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
