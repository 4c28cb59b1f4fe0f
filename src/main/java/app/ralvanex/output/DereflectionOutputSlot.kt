package app.ralvanex.output

import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.q_2

/** Where the dereflection model writes the page without glare (its JSON result and frames). */
class DereflectionOutputSlot(aiContext: AiContext?) : q_2(aiContext)
