package app.ralvanex.output

import com.oplus.aiunit.core.base.AiContext
import com.oplus.aiunit.core.base.q_2

/** Where the deblur model writes the sharpened page (its JSON result and frames). */
class DeblurOutputSlot(aiContext: AiContext?) : q_2(aiContext)
