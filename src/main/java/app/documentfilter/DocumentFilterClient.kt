/*
 * Runs a document filter over a bitmap through the ActionRunner base, whose detector is an
 * ImageDocumentFilter. filterBitmap hands runAction a callback that builds an input slot carrying
 * the bitmap and the filter type, processes it into a FilterResultFactory output slot, and builds
 * a DocumentFilterResult from the returned error code.
 */
package app.documentfilter

import android.content.Context
import android.graphics.Bitmap
import airesult.FilterResultFactory
import app.document.filter.DocumentFilterResult
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import image.ImageDocumentFilter
import aiclient.ActionRunner

class DocumentFilterClient(context: Context) : ActionRunner<InputSlot, FilterResultFactory>(context, ImageDocumentFilter(context), "DocumentFilter_Client") {
    private var lastStatus: String = ""

    fun filterBitmap(bitmap: Bitmap, type: Int): DocumentFilterResult? {
        return runAction(object : ActionRunner.Callback2<DocumentFilterResult?> {
            public override fun run(): DocumentFilterResult? {
                val inputSlot: InputSlot = detector.createInputSlot()
                val resultFactory: FilterResultFactory = detector.createOutputSlot() as FilterResultFactory
                inputSlot.setTargetBitmap(bitmap)
                // The type travels as a text custom parameter named "type", so a type of 3 is sent
                // as "3".
                inputSlot.setCustomParam("type", type.toString())
                AILog.a(TAG, "type: $type")
                // The output slot is filled by this call and only read afterwards, so the result
                // is built after process returns.
                val errorCode: ErrorCode = detector.process(inputSlot, resultFactory)
                lastStatus = "DocumentFilterClient process success"
                return resultFactory.createFilterResult(errorCode.d())
            }
        })
    }

    companion object
}
