/*
 * Wraps a Kotlin lambda as a LiveData Observer and forwards each onChanged value to that lambda.
 */
package com.oplus.scanner.ui.document.mainpage.common

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 处理函数转接口，方便匿名写法
 */
internal class FunctionObserver<T> (
    private val function: (T) -> Unit
): Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Two observers are equal when both expose the same function delegate, so a new wrapper around
     * an existing lambda equals the first one; hashCode uses the same delegate to stay consistent.
     */
    override fun equals(other: kotlin.Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override val functionDelegate: Function<*>
        get() = function
}
