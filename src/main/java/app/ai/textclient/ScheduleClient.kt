/*
 * Extracts schedule information from text by running NlpScheduleEngine through ActionRunner. The
 * callback passes the text, flag and limit to a ScheduleSlot, processes it into an NluOutputSlot,
 * and returns the parsed NluResult, which may be null.
 */
package app.ai.textclient

import ai.nlu.model.NluResult
import ai.output.NluOutputSlot
import ai.output.ScheduleSlot
import aiclient.ActionRunner
import android.content.Context
import app.nlp.engine.NlpScheduleEngine

class ScheduleClient(context: Context) : ActionRunner<ScheduleSlot, NluOutputSlot>(
   context, NlpScheduleEngine(context), "ScheduleClient"
) {
   @JvmOverloads
   fun detectSchedules(text: String, flag: Boolean, limit: Int = 3): NluResult? {
      return runAction(object : Callback2<NluResult?> {
         override fun run(): NluResult? {
            val input = detector.createInputSlot() as ScheduleSlot
            val output = detector.createOutputSlot() as NluOutputSlot

            input.submitSchedule(text, flag, limit)

            detector.process(input, output)

            return output.parseNluResult()
         }
      })
   }

   companion object
}
