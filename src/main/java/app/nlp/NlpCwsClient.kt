/*
 * Splits text into words through the WordSegmentEngine handed to the ActionRunner base. segment
 * hands runAction a callback that fills an input slot with the text and flag, runs the detector on
 * it, and returns the output slot's result.
 */
package app.nlp

import android.content.Context
import aiclient.ActionRunner
import app.cws.CwsResult
import app.nlp2.NlpCwsInputSlot
import app.nlp2.NlpCwsOutputSlot
import wordsegment.WordSegmentEngine

/**
 * Description : NlpCwsClient
 */
class NlpCwsClient(context: Context) : ActionRunner<NlpCwsInputSlot, NlpCwsOutputSlot>(
    context,
    WordSegmentEngine(context),
    "NlpCwsClient",
) {
    /**
     * 文本分词
     *
     * @param text 文本
     * @return CwsResult
     */
    fun segment(text: String, flag: Int): CwsResult? {
        return runAction(object : Callback2<CwsResult?> {
            override fun run(): CwsResult? {
                // New input and output slots are requested on every call, so no slot is reused
                // between segment calls.
                val inputSlot = detector.createInputSlot()
                val outputSlot = detector.createOutputSlot()
                inputSlot.submitText(text, flag)
                detector.process(inputSlot, outputSlot)
                return outputSlot.result
            }
        })
    }
}
