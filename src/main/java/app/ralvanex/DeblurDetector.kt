/*
 * Binds the deblur bridge name to the generic base class; each override builds a new slot that
 * holds a reference back to this detector instance.
 */
package app.ralvanex

import android.content.Context
import app.ralvanex.output.DeblurOutputSlot
import com.oplus.aiunit.core.base.c_2
import com.oplus.aiunit.core.base.o_2

class DeblurDetector(context: Context) : o_2<c_2, DeblurOutputSlot>(context, BRIGDE_NAME) {

    override fun createInputSlot(): c_2 {
        return c_2(this)
    }

    override fun createOutputSlot(): DeblurOutputSlot {
       return DeblurOutputSlot(this)
    }

    companion object {
        const val BRIGDE_NAME = "cloud_doc_image_deblur"
    }
}
