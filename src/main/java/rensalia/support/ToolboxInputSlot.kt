package rensalia.support

import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.InputSlot

/**
 * The toolbox detector's input slot: an input slot bound to the detector that made it.
 */
class ToolboxInputSlot(aiContext: AiContext) : InputSlot(aiContext)
