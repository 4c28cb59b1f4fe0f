/*
 * Detector registered as "image_cloud" that takes bitmap input. Its input and output slots are
 * bound to this detector, and its memory pool is a fixed two-entry array.
 */
package image

import android.content.Context

import com.oplus.aiunit.core.base.BitmapInputSlot
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.OutputSlot

class ImageCloud(context: Context) :
    Detector2<BitmapInputSlot, OutputSlot>(context, "image_cloud") {
    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(2048, 2048)
    }

    override fun createInputSlot(): BitmapInputSlot {
        return BitmapInputSlot(this)
    }

    override fun createOutputSlot(): OutputSlot {
        return OutputSlot(this)
    }

    companion object
}
