package dorviren

import com.oplus.rensalia.core.base.AiContext
import com.oplus.rensalia.core.base.OutputSlot

/**
 * This adds nothing to OutputSlot; it only gives the type bound DorviRen needs.
 */
open class DorviRenOutput(context: AiContext) : OutputSlot(context)
