/*
 * Tags named entities in text using a NamedModelEngine chosen by the name given at construction,
 * run through ActionRunner. Each call submits the text with its mode to a fresh input slot,
 * processes it, and parses a list that may be null or hold nulls.
 */
package app.ai.textclient

import ai.nlu.model.NerEntity
import ai.output.NerOutputSlot
import ai.output.TextInputSlot
import aiclient.ActionRunner
import android.content.Context
import app.nlp.engine.NamedModelEngine

class NerClient(context: Context, name: String) : ActionRunner<TextInputSlot, NerOutputSlot>(
   context, NamedModelEngine(context, name), "NerClient"
) {
   fun detectNamedEntities(text: String, mode: Int): List<NerEntity?>? {
      return runAction(object : Callback2<List<NerEntity?>?> {
         override fun run(): List<NerEntity?>? {
            val input = detector.createInputSlot() as TextInputSlot
            val output = detector.createOutputSlot() as NerOutputSlot

            // submitText receives mode unchanged; this client gives the number no meaning of its
            // own.
            input.submitText(text, mode)

            detector.process(input, output)

            return output.parseResult()
         }

      })
   }

   companion object
}
