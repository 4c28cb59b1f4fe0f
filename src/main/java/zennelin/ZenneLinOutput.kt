package zennelin

import com.oplus.rensalia.core.base.AiContext
import com.oplus.rensalia.core.base.OutputSlot

/**
 * This adds nothing to OutputSlot; it only gives the type bound ZenneLin needs.
 */
open class ZenneLinOutput(context: AiContext) : OutputSlot(context)
