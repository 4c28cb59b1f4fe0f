/*
 * Lets a lambda serve as a LiveData observer, so that two wrappers around the same function count
 * as one observer.
 */
package com.oplus.docscanner.ui.document.editpage

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer that forwards to a function and compares equal by that function.
private class ObserverFunctionWrapper(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override val functionDelegate: Function<*>
        get() = function

    override fun equals(other: Any?): Boolean {
        val thisFun = this.functionDelegate
        // Both interfaces are required, and any wrapper whose delegate equals this function
        // matches.
        return other is Observer<*> && other is FunctionAdapter && thisFun == other.functionDelegate
    }

    override fun hashCode(): Int {
        // Hashing follows the same function, so equal wrappers hash alike.
        return this.functionDelegate.hashCode()
    }
}
