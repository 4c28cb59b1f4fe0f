/*
 * Wraps a function as a LiveData Observer that passes each onChanged value to it. Equality and
 * hash come from the wrapped function, so two wrappers of one function compare equal.
 */
package com.oplus.docscanner.ui.document.editpage.frag

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a function to a LiveData observer, comparing by the wrapped function.
internal class FunctionObserver<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {
    override val functionDelegate: Function<*> get() = function

    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Any Observer that also implements FunctionAdapter matches when its delegate is an equal
     * function, not only another FunctionObserver.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter
                && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
