/*
 * Runs the shared NER client over the input text and turns each entity it returns into an intent
 * on the output. detectAll and detectOnce both call process first and then pass on to the parent
 * chain; the only difference is needAllResult, which decides whether process stops after the first
 * supported entity. Known labels map to IntentType values, phone labels become TelPhoneIntent, and
 * any other label becomes a NerIntent that keeps the label. Flight and train numbers that filter
 * flags are dropped, and release frees the shared client.
 */
package com.oplus.ointent.rensalia.ner

import android.content.Context
import com.oplus.ointent.rensalia.AISingleton
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.regex.tel.TelPhoneIntent

class NerIntentDetector(context: Context) : BaseDetectChain(context, "NerIntentDetector") {
    companion object {
        private const val TAG = "NerIntentDetector"
    }

    /**
     * For flight and train numbers, returns true when the characters next to the match
     * are only whitespace up to a digit or the text boundary.
     */
    private fun filter(input: IntentInput, entity: TextIntent): Boolean {
        // Every other type returns false here, which lets process add it unchanged.
        if (entity.intentType != IntentType.FIGHT_NUM && entity.intentType != IntentType.TRAIN_NUM) {
            return false
        }
        // startIndex and endIndex must lie inside inputText, or the character lookups below throw.
        val content = input.inputText
        // endIndex is inclusive, so endIndex + 1 is the first character after the match. Example:
        // if "CA1234" is the whole text, neither loop runs and the result is true; in "flight
        // CA1234" the left scan passes a space, meets 't' and returns false.
        var tmp = entity.startIndex - 1
        var tmpEnd = entity.endIndex + 1
        while (tmp >= 0) {
            if (!Character.isDigit(content[tmp])) {
                if (!content[tmp].toString().matches(Regex("\\s"))) return false
            }
            if (Character.isDigit(content[tmp])) break
            tmp--
        }
        while (tmpEnd < content.length) {
            if (!Character.isDigit(content[tmpEnd])) {
                if (!content[tmpEnd].toString().matches(Regex("\\s"))) return false
            }
            if (Character.isDigit(content[tmpEnd])) break
            tmpEnd++
        }
        return true
    }

    private fun process(input: IntentInput, output: IntentOutput, needAllResult: Boolean) {
        updateThreadName()
        // The skip and disable checks run before the model call, so a skipped or disabled request
        // does no NER work.
        if (checkSkip(input, output)) {
            return
        }
        if (checkDisable(input)) {
            IntentLog.w(TAG, "process skip [" + IntentType.NER + "] for disable.")
            return
        }
        IntentLog.d(TAG, "process [intentId = " + input.intentId + "] start.")
        val startTime: Long = System.currentTimeMillis()
        val nerClient = AISingleton.INSTANCE.createNerClient(context)
        // A null result ends processing with no detect code set and no cost recorded.
        val nerEntities = nerClient.detectNamedEntities(input.inputText, 2) ?: return
        val nerParseTime = System.currentTimeMillis()
        nerEntities.filterNotNull().forEach { nerItem ->
            nerItem.text?.let {
                if (it.length > 0) {
                    // The direction label lets return@direction below drop just the current entity
                    // and go on to the next one.
                    nerItem.type?.let direction@{ c ->
                        if (c.length > 0 && nerItem.type != "address" && nerItem.type != "autoAddress") {
                            var intentType: IntentType? = null
                            var entity: TextIntent? = null
                            if (!(nerItem.type.equals("phone"))) {
                                when (nerItem.type) {
                                    "trainNumber" -> {
                                        intentType = IntentType.TRAIN_NUM
                                    }

                                    "flightNumber" -> {
                                        intentType = IntentType.FIGHT_NUM
                                    }

                                    "expressNumber" -> {
                                        intentType = IntentType.EXPRESS_NUM
                                    }

                                    "bankCardId" -> {
                                        intentType = IntentType.BANK_NUM
                                    }

                                    "idCardNum" -> {
                                        intentType = IntentType.ID_NUM
                                    }

                                    "email" -> {
                                        intentType = IntentType.EMAIL
                                    }

                                    "intentAddress" -> {
                                        intentType = IntentType.ADDRESS
                                    }
                                    else -> {}
                                }

                                // Labels outside the table fall back to NerIntent, which keeps its
                                // NER type and records the raw label in specType.
                                entity = if (null != intentType) {
                                    TextIntent(intentType)
                                } else {
                                    NerIntent()
                                }
                                entity.startIndex = nerItem.start
                                // The model's end is exclusive while endIndex is inclusive: start
                                // 3 and end 9 become indices 3 to 8.
                                entity.endIndex = nerItem.end - 1
                                entity.text = nerItem.text ?: ""
                                if (intentType == null && entity is NerIntent) {
                                    entity.specType = nerItem.type ?: ""
                                }
                            } else {
                                // Phone labels become a TelPhoneIntent marked MOBILE whose value
                                // is the matched text.
                                entity = TelPhoneIntent()
                                entity.startIndex = nerItem.start
                                entity.endIndex = nerItem.end - 1
                                entity.text = nerItem.text ?: ""
                                entity.specType = "MOBILE"
                                entity.value = nerItem.text ?: ""
                            }

                            // Entities whose type this detector does not support are ignored, and
                            // so are types the caller disabled for this request.
                            if (supportList.contains(entity.intentType)) {
                                val disableList = input.options.disabled
                                if (disableList != null && disableList.contains(entity.intentType)) {
                                    return@direction
                                }
                                // ID and bank numbers skip filter and pass true as the last
                                // argument; other types are added only when filter returns false,
                                // so flight and train numbers that filter flags are dropped.
                                if (entity.intentType == IntentType.ID_NUM || entity.intentType == IntentType.BANK_NUM) {
                                    output.addWithFilter(entity, needAllResult, true)
                                } else if (!filter(input, entity)) {
                                    output.addWithFilter(entity, needAllResult, false)
                                }
                                // In detect-once mode this returns from process itself after the
                                // first supported, enabled entity, whether or not it was added, so
                                // setDetectCode and the cost entry below are skipped.
                                if (!needAllResult) return
                            }
                        }
                    }
                }
            }
        }
        // Reached only after every entity has been examined.
        val endTime = System.currentTimeMillis()
        output.setDetectCode(name, 0)
        output.addCostForDebug(IntentType.NER, endTime - startTime)
        IntentLog.d(
            TAG,
            "process [intentId = ${input.intentId}] end. cost [${nerParseTime - startTime} + ${endTime - nerParseTime}]."
        )
    }

    /**
     * NER results are put into output before the parent chain's detectAll runs.
     */
    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    override fun release() {
        // Frees the NER client shared through AISingleton, which process obtains on each call.
        AISingleton.INSTANCE.releaseNerClient()
    }
}
