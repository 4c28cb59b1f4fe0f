/*
 * Submits schedule-parsing input, passing the text and two flags as custom parameters and also as
 * the text input.
 */
package ai.output

import com.oplus.aiunit.core.base.a_2

class ScheduleSlot(aiContext: a_2) : OcrInputSlot(aiContext) {
    fun submitSchedule(nlpScheduleParsedText: String, enableSchedule: Boolean, enableFilterType: Int) {
        setCustomParam("nlp_schedule_parsed_text", nlpScheduleParsedText)
        setCustomParam("enable_schedule", enableSchedule.toString())
        setCustomParam("enable_filter_type", enableFilterType.toString())

        // The same text is sent both as a custom parameter and as the plain text input.
        setTextInput(nlpScheduleParsedText)
    }

    companion object
}
