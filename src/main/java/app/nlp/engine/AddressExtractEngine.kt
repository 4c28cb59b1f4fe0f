/*
 * Binds the model name "nlp_address_extract" to an OCR input slot and an address output slot, each
 * built with this engine as owner, and supplies a two-entry memory pool of 512s.
 */
package app.nlp.engine

import ai.output.AddressOutputSlot
import ai.output.OcrInputSlot
import android.content.Context
import com.oplus.rensalia.core.base.o_2

/**
 * 地址提取detector
 */
class AddressExtractEngine(context: Context) :
    o_2<OcrInputSlot, AddressOutputSlot>(
        context,
        "nlp_address_extract"
    ) {
    override fun createInputSlot(): OcrInputSlot = OcrInputSlot(this)

    override fun createOutputSlot(): AddressOutputSlot = AddressOutputSlot(this)

    override fun getConfigMemoryPool(): IntArray = intArrayOf(512, 512)
}
