/*
 * Chain step that runs schedule detection on the input text and adds the results to the output
 * before handing on to the rest of the chain. process returns early when the step is skipped or
 * disabled. Otherwise it gets a client from AISingleton and picks the new or the compat format by
 * the first supported type. Each returned group becomes one intent, and its transform result is
 * added to the output. release frees the shared client.
 */
package com.oplus.ointent.rensalia.schedule

import android.content.Context
import com.oplus.ointent.rensalia.AISingleton
import com.oplus.ointent.api.base.BaseDetectChain
import com.oplus.ointent.api.config.IntentInput
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog

/**
 * 一段文本中的日程信息
 *
 *
 */
class ScheduleIntentDetector(context: Context) : BaseDetectChain(context, TAG) {

    companion object {

        private const val TAG = "ScheduleIntentDetector"
    }

    /**
     * Keeps every detected group, then passes control on to the base chain.
     */
    override fun detectAll(input: IntentInput, output: IntentOutput) {
        process(input, output, true)
        super.detectAll(input, output)
    }

    /**
     * Keeps only the first group, then passes control on to the base chain.
     */
    override fun detectOnce(input: IntentInput, output: IntentOutput) {
        process(input, output, false)
        super.detectOnce(input, output)
    }

    private fun process(input: IntentInput, output: IntentOutput, multi: Boolean) {
        updateThreadName()
        if (checkSkip(input, output)) {
            return
        }
        if (checkDisable(input)) {
            IntentLog.w(TAG, "process skip [${IntentType.SCHEDULE}] for disable.")
            return
        }
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] start.")
        val start = System.currentTimeMillis()
        val client = AISingleton.INSTANCE.createScheduleClient(context)
        // Only the first entry of supportList decides the format, and that choice is also passed
        // to detectSchedules.
        val detectNew = supportList[0] == IntentType.SCHEDULE
        // A null result returns at once, so no detect code or cost is recorded.
        val result = if (detectNew) {
            client.detectSchedules(input.inputText, true) ?: return
        } else {
            client.detectSchedules(input.inputText, false) ?: return
        }
        // end1 splits the logged cost into detection time and conversion time.
        val end1 = System.currentTimeMillis()
        val type: IntentType
        if (detectNew) {
            type = IntentType.SCHEDULE
            result.scheduleGroups?.forEach {
                    val scheduleList = arrayListOf<ScheduleData>()
                    it.entities.forEach {
                        scheduleList.add(ScheduleData.clone(it))
                    }
                    val intent = ScheduleIntent(scheduleList)
                    output.addWithFilter(intent.transform(), multi)
                    // 单次检测只取第一组
                    if (!multi) {
                        // Returning here also skips setDetectCode, the cost record and the end log
                        // below.
                        return
                    }
                }
        } else {
            type = IntentType.SCHEDULE_COMPAT
            result.entityGroups?.forEach {
                    val scheduleList = arrayListOf<ScheduleEntityData>()
                    it.entities.forEach {
                        scheduleList.add(ScheduleEntityData.clone(it))
                    }
                    val intent = ScheduleIntentCompat(scheduleList)
                    output.addWithFilter(intent.transform(input.inputText), multi)
                    if (!multi) {
                        return
                    }
                }
        }
        val end = System.currentTimeMillis()
        // The detect code 0 is set only when every group has been processed.
        output.setDetectCode(name, 0)
        output.addCostForDebug(type, end - start)
        IntentLog.d(TAG, "process [intentId = ${input.intentId}] end. cost [${end1 - start} + ${end - end1}].")
    }

    /**
     * Frees the schedule client held by AISingleton.
     */
    override fun release() {
        AISingleton.INSTANCE.releaseScheduleClient()
    }
}
