/*
 * An InputSlot with an overridable, generic onInput hook that takes an input and a methods string.
 */
package zennelin

import com.oplus.rensalia.core.base.AiContext
import com.oplus.rensalia.core.base.InputSlot

open class ZenneLinInput : InputSlot {
    constructor(context: AiContext) : super(context)

    // Default implementation ignores the input.
    open fun <T> onInput(input: T, methods: String) {
    }
}
