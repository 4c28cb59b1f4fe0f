/*
 * Detect-chain step that asks the shared address client for address entities in the input text.
 * Entities with a non-empty special type become AddressIntent results. In both all and once modes,
 * process does its work first and then the base class continues the chain. release drops the
 * shared address client.
 */
package com.oplus.ointent.rensalia.address

import android.content.Context
import com.oplus.ointent.rensalia.AISingleton
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog
import ai.nlu.model.NerEntity

class AddressIntentDetector(context: Context) : BaseDetectChain(context, TAG) {

    companion object {
        private const val TAG = "AddressIntentDetector"
    }

    override fun release() {
        AISingleton.INSTANCE.releaseAddressClient()
    }

    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    private fun process(input: IntentInput, output: IntentOutput, all: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        // An ADDRESS entry in the caller's disabled list ends this step without calling the model.
        val disabled = input.options.disabled
        if (disabled != null && disabled.contains(IntentType.ADDRESS)) {
            IntentLog.w(TAG, "process skip [${IntentType.ADDRESS}] for disable.")
            return
        }

        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()

        val addressInfoList = AISingleton.INSTANCE.createAddressClient(context)
            .detectAddresses(input.inputText)
        // A null entity list skips everything below, including the detect code and the cost
        // record.
        if (addressInfoList != null) {
            val detect = System.currentTimeMillis()

            // 过滤掉没有特殊类型的地址
            for (item: NerEntity in addressInfoList) {
                // Only entities with both non-empty text and non-empty specType become intents.
                if (item.text != null && item.text.isNotEmpty()) {
                    if (null != item.specType && item.specType.isNotEmpty()) {
                        val addressIntent = AddressIntent()
                        addressIntent.startIndex = item.startIndex
                        addressIntent.endIndex = item.endIndex
                        addressIntent.text = item.text ?: ""
                        addressIntent.specType = item.specType ?: ""
                        output.addWithFilter(addressIntent, all)
                        // In once mode the first kept entity ends processing, so the detect code
                        // and cost below are set only when the loop runs to its end.
                        if (!all) {
                            return
                        }
                    }
                }
            }

            val format = System.currentTimeMillis()
            // In the log, detect - start is the model time and format - detect is the filtering
            // time.
            output.setDetectCode(name, 0)
            output.addCostForDebug(IntentType.ADDRESS, format - start)
            IntentLog.d(TAG, "process [intentId = ${input.intentId}] end. cost " +
                    "[${detect - start} + ${format - detect}].")
        }
    }
}
