/*
 * Identifies the languages of a text by running LanguageIdentifyEngine through ActionRunner.
 * Inside runAction the callback fills an OcrInputSlot with the text and an enhance-filter flag,
 * processes it into a LanguageIdOutputSlot, and parses the languages from that slot; the result
 * may be null.
 */
package app.ai.textclient

import ai.nlu.model.NlpEntity
import ai.output.LanguageIdOutputSlot
import ai.output.OcrInputSlot
import aiclient.ActionRunner
import android.content.Context
import app.nlp.engine.LanguageIdentifyEngine

class LanguageIdClient(context: Context) : ActionRunner<OcrInputSlot, LanguageIdOutputSlot>(
   context, LanguageIdentifyEngine(context), "LanguageIDClient"
) {
   fun detectLanguages(text: String, enhanceFilter: Boolean = true): List<NlpEntity>? {
      return runAction(object : Callback2<List<NlpEntity>?> {
         override fun run(): List<NlpEntity>? {
            val input = detector.createInputSlot() as OcrInputSlot
            val output = detector.createOutputSlot() as LanguageIdOutputSlot

            input.text = text
            // The flag travels as the string "true" or "false" under a custom parameter key, so
            // callers who omit it send "true".
            input.setCustomParam("language_enhance_filter", enhanceFilter.toString())

            detector.process(input, output)

            return output.parseLanguages()
         }
      })

   }

   companion object
}
