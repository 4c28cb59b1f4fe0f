/*
 * Finds addresses in plain text by running AddressExtractEngine through ActionRunner.
 * detectAddresses hands runAction a callback that gets input and output slots from the runner's
 * detector, sets the text on the input, processes the pair, and parses the output into NerEntity
 * values.
 */
package app.ai.textclient

import ai.nlu.model.NerEntity
import ai.output.AddressOutputSlot
import ai.output.OcrInputSlot
import aiclient.ActionRunner
import android.content.Context
import app.nlp.engine.AddressExtractEngine

class AddressClient(context: Context) : ActionRunner<OcrInputSlot, AddressOutputSlot>(
   context, AddressExtractEngine(context), "AddressClient"
) {
   fun detectAddresses(text: String): List<NerEntity> {
      return runAction(object : Callback2<List<NerEntity>> {
         override fun run(): List<NerEntity> {
            // Both casts throw ClassCastException if the detector hands back slots of other types.
            val input = detector.createInputSlot() as OcrInputSlot
            val output = detector.createOutputSlot() as AddressOutputSlot

            input.text = text

            detector.process(input, output)

            return output.parseAddresses()
         }
      })
   }

   companion object
}
