/*
 * Follows the same pattern for dereflection: it passes its bridge name to the generic base, then
 * creates a generic input slot and a DereflectionOutputSlot, each tied to this detector.
 */
package app.ralvanex

import android.content.Context
import app.ralvanex.output.DereflectionOutputSlot
import com.oplus.aiunit.core.base.c_2
import com.oplus.aiunit.core.base.o_2

class DereflectionDetector(context: Context) : o_2<c_2, DereflectionOutputSlot> (context, BRIGDE_NAME) {

    override fun createInputSlot(): c_2 {
        return c_2(this)
    }

    override fun createOutputSlot(): DereflectionOutputSlot {
        return DereflectionOutputSlot(this)
    }

    companion object {
        const val BRIGDE_NAME = "cloud_doc_image_dereflection"
    }

}
