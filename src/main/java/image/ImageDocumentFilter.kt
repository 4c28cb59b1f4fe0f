/*
 * Detector registered as "image_document_filter" whose output slot is a FilterResultFactory.
 * Before the base pre-processing runs, it may add a result frame to the output slot, sized like
 * the first input frame.
 */
package image

import android.content.Context

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.base.OutputSlot

import airesult.FilterResultFactory

class ImageDocumentFilter(context: Context) :
    Detector2<InputSlot, FilterResultFactory>(context, "image_document_filter") {
    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(2048, 2048, 4096, 4096)
    }

    override fun preProcess(
        iSlot: InputSlot,
        oSlot: OutputSlot,
        framePackage: FramePackage
    ) {
        val frameUnit: FrameUnit? = iSlot.getFrameUnit(0)
        // The frame is added only when an input frame exists at index 0 and is auto-clean;
        // otherwise the output slot is left unchanged.
        if (frameUnit != null && frameUnit.isAutoClean()) {
            val resultUnit: FrameUnit =
                applyFrameUnit(frameUnit.getFrameSize())!!
            resultUnit.setFlag(1)
            resultUnit.setTag("filter_result")
            oSlot.addFrameUnit(resultUnit)
        }
        // The base step runs last, after any result frame has been added to the output slot.
        super.preProcess(iSlot, oSlot, framePackage)
    }

    override fun createInputSlot(): InputSlot {
        return super.createInputSlot()
    }

    override fun createOutputSlot(): FilterResultFactory {
        return FilterResultFactory(this)
    }

    companion object
}
