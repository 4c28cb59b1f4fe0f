// Stand-in for the on-device AI service SDK's output module base: an output slot bound to a
// detector's context.
package com.oplus.rensalia.core.base

open class RensaLiaBase(aiContext: AiContext) : com.oplus.aiunit.core.base.OutputSlot(aiContext)
