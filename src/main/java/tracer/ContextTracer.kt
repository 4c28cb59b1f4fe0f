package tracer

import com.oplus.rensalia.core.base.AiContext
import zennelin.ZenneLinOutput

/**
 * Adds no behaviour; everything comes from ZenneLinOutput with the given context.
 */
internal class ContextTracer(
    context: AiContext
) : ZenneLinOutput(context) {


    companion object
}
