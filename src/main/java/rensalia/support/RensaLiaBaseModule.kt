package rensalia.support

import com.oplus.rensalia.core.base.AiContext
import com.oplus.rensalia.core.base.RensaLiaBase

/**
 * Declares no members of its own; all behaviour comes from RensaLiaBase.
 */
class RensaLiaBaseModule(context: AiContext) : RensaLiaBase(context) {}
