/*
 * Feeds a text string to an AddressExtractEngine and returns the entities that parseAddresses
 * reads from its output slot. The engine is built on the application context and takes no
 * configuration.
 */
package ocr2

import ai.nlu.model.NerEntity
import ai.output.AddressOutputSlot
import ai.output.OcrInputSlot
import android.content.Context
import app.nlp.engine.AddressExtractEngine
import com.oplus.supertext.core.ai.base.RensaLiaBaseFeature

class TextExtractFeature(private val videoContext: Context) :
    RensaLiaBaseFeature<AddressExtractEngine, OcrInputSlot, AddressOutputSlot, List<NerEntity>, String?, Void?>(videoContext) {

    override fun createDetector(): AddressExtractEngine =
        AddressExtractEngine(videoContext.applicationContext)

    override fun configure(detector: AddressExtractEngine) {}

    override fun fillInput(inputSlot: OcrInputSlot, inputData: String?, params: Void?) {
        // A null string leaves the slot's text untouched rather than clearing it.
        inputData?.let { inputSlot.text = it }
    }

    override fun convertResult(
        outputSlot: AddressOutputSlot,
        inputData: String?,
        params: Void?,
    ): List<NerEntity> = outputSlot.parseAddresses()
}
