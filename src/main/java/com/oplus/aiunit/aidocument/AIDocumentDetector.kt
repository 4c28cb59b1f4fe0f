/*
 * Turns each image, document, cancel or version request into one run of the "ai_document"
 * detector. Every method builds a fresh input/output slot pair, writes one request into the input
 * slot, calls process, and then reads the output slot or returns a fixed code. The async variants
 * also attach a messenger to the input slot. Frames that messenger receives go to handlerResult,
 * which parses task progress into TaskDetails and passes it to the ProcessCallback. Slots are
 * never reused, so separate calls share no slot state.
 */
package com.oplus.aiunit.aidocument

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.google.gson.Gson
import com.oplus.aiunit.aidocument.beans.AIResult
import com.oplus.aiunit.aidocument.beans.DocumentInfo
import com.oplus.aiunit.aidocument.beans.ImageInfo
import com.oplus.aiunit.aidocument.beans.TaskDetails
import com.oplus.aiunit.aidocument.callback.ProcessCallback
import com.oplus.aiunit.aidocument.slot.AIDocumentInputSlot
import com.oplus.aiunit.aidocument.slot.AIDocumentOutput
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode

@Keep
class AIDocumentDetector(context: Context) :
    Detector2<AIDocumentInputSlot, AIDocumentOutput>(context, "ai_document") {
    companion object {
        const val TAG = "AIDocumentDetector"
    }

    /**
     * 方法名：[createInputSlot]
     * 功能描述：创建输入slot
     * 返回值：AIDocumentInputSlot
     */
    public override fun createInputSlot(): AIDocumentInputSlot {
        return AIDocumentInputSlot(this)
    }

    /**
     * 方法名：[createOutputSlot]
     * 功能描述：创建输出slot
     * 返回值：AIDocumentOutput
     */
    public override fun createOutputSlot(): AIDocumentOutput {
        return AIDocumentOutput(this)
    }

    /**
     * Acts only on frames whose "custom::callback_result" equals "task_call_back"; any other value
     * is logged and ignored without calling back.
     */
    private fun handlerResult(fp: FramePackage, callback: ProcessCallback) {
        val json = fp.getParamStr("custom::callback_result")
        Log.d(TAG, "handlerResult Json is ${json} json is")
        if (json == "task_call_back") {
            val ResultStr = fp.getParamStr("package::json_source")
            // Gson maps the "package::json_source" JSON onto TaskDetails, and malformed JSON makes
            // fromJson throw inside the messenger's send.
            val taskDetails: TaskDetails = Gson().fromJson(ResultStr, TaskDetails::class.java)
            callback.onResult(taskDetails)
            Log.d(TAG, "handlerResult Json is $ResultStr")
        }
    }

    /**
     * processImage
     * @param images image info
     */
    fun processImage(images: ImageInfo): AIResult? {
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        // The request must be written into the input slot before process runs, because process
        // consumes what the slot holds.
        inputSlot.imageProcess(images)
        process(inputSlot, outputSlot)
        // The result exists only after process returns, so the output slot is read last.
        return outputSlot.processResult()
    }

    /**
     * processImageAsync
     * @param images image info
     */
    fun processImageAsync(images: ImageInfo, callback: ProcessCallback): Int {
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        inputSlot.imageProcessAsync(images)
        // The messenger is set before process so that frames sent while the task runs reach
        // handlerResult.
        inputSlot.setMessenger(object : IAIMessenger.MessengerCallback {
            public override fun send(framePackage: FramePackage?): Int {
                framePackage?.also { fp ->
                    handlerResult(fp, callback)
                } ?: run { throw IllegalStateException("IAIMessenger framePackage null") }
                return ErrorCode.kErrorNone.d()
            }
        })
        process(inputSlot, outputSlot)
        // Always returns kErrorNone.d() once process returns, whatever the task's outcome; results
        // arrive only through callback.
        return ErrorCode.kErrorNone.d()
    }

    /**
     * processDocument
     * @param documentInfo document info
     */
    fun processDocument(documentInfo: DocumentInfo): AIResult? {
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        inputSlot.docProcess(documentInfo)
        process(inputSlot, outputSlot)
        return outputSlot.processResult()
    }

     /**
     * processDocumentAsync
     * @param documentInfo document info
      */
    fun processDocumentAsync(documentInfo: DocumentInfo, callback: ProcessCallback): Int {
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        // Same flow as processImageAsync, but the input slot gets a document request.
        inputSlot.docProcessAsync(documentInfo)
        inputSlot.setMessenger(object : IAIMessenger.MessengerCallback {
            public override fun send(framePackage: FramePackage?): Int {
                framePackage?.also { fp ->
                    handlerResult(fp, callback)
                } ?: run { throw IllegalStateException("IAIMessenger framePackage null") }
                return ErrorCode.kErrorNone.d()
            }
        })
        // The messenger is already attached at this point, so the document task's progress frames
        // are routed to callback.
        process(inputSlot, outputSlot)
        return ErrorCode.kErrorNone.d()
    }

    /**
     * cancelTask
     * @param id task id
     */
    fun cancelTask(id: String): Int {
        Log.i(TAG, " cancelTask $id")
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        // The id chooses which earlier task to cancel, and the output slot is never read
        // afterwards.
        inputSlot.cancelTask(id)
        process(inputSlot, outputSlot)
        return ErrorCode.kErrorNone.d()
    }

    /**
     * get aiDocument version name
     */
    fun getVersionName(): String {
        val inputSlot = createInputSlot()
        val outputSlot = createOutputSlot()
        inputSlot.getVersion()
        process(inputSlot, outputSlot)
        // The version string comes from the output slot filled by the process call just before.
        return outputSlot.getVersionName()
    }
}
