/*
 * Adds a suppressed exception to a Throwable by calling addSuppressed through reflection, and
 * supplies a Random from SharedRandomProvider.
 */
package app.util.compat

import java.lang.reflect.Method
import kotlin.random.Random
import random.SharedRandomProvider

/**
 * Adds suppressed exceptions through reflection and creates the default Random.
 */
open class ThrowableSuppressor {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * The lookups run once, when the object is first accessed. If no matching addSuppressed is
     * found, the null method makes addSuppressedSafely do nothing.
     */
    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?
        @JvmField
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull { m ->
                m.name == "addSuppressed" && m.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = methods.find { m -> m.name == "getSuppressed" }
        }
    }

    open fun createRandom(): Random = SharedRandomProvider()
}
