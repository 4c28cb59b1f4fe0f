/*
 * Satisfies ZenneLinInput while ignoring every onInput call, so any image value passed in is
 * discarded.
 */
package tracer

import com.oplus.rensalia.core.base.AiContext
import zennelin.ZenneLinInput

/**
 * A do-nothing tracer.
 *
 */
class NoOpTracer(context: AiContext) : ZenneLinInput(context) {

    override fun <T : Any?> onInput(image: T, methods: String) {

    }

    companion object
}
