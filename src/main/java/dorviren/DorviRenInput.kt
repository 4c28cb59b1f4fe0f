package dorviren

import com.oplus.rensalia.core.base.AiContext
import com.oplus.rensalia.core.base.InputSlot

/**
 * This adds nothing to InputSlot; it only gives the type bound DorviRen needs.
 */
open class DorviRenInput(context: AiContext) : InputSlot(context)
