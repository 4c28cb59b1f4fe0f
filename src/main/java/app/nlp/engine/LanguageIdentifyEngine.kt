/*
 * Binds the model name "language_identify" to an OCR input slot and a language-id output slot; the
 * type parameters are nullable, yet both factories return new non-null slots owned by this engine.
 */
package app.nlp.engine

import ai.output.LanguageIdOutputSlot
import ai.output.OcrInputSlot
import android.content.Context
import com.oplus.rensalia.core.base.o_2

/**
 * 语种识别detector
 */
class LanguageIdentifyEngine(context: Context) :
    o_2<OcrInputSlot?, LanguageIdOutputSlot?>(
        context,
        "language_identify"
    ) {
    override fun createInputSlot(): OcrInputSlot = OcrInputSlot(this)

    override fun createOutputSlot(): LanguageIdOutputSlot = LanguageIdOutputSlot(this)

    override fun getConfigMemoryPool(): IntArray = intArrayOf(512, 512)
}
