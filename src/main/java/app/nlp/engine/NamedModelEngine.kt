/*
 * Works like the other engines but takes its model name from the caller, so one class can back
 * several named-entity models, each fed a text input slot.
 */
package app.nlp.engine

import ai.output.NerOutputSlot
import ai.output.TextInputSlot
import android.content.Context
import com.oplus.rensalia.core.base.o_2

/**
 * 命名体识别detector
 */
class NamedModelEngine(context: Context, name: String) :
    o_2<TextInputSlot?, NerOutputSlot?>(
        context,
        name
    ) {
    override fun createInputSlot(): TextInputSlot = TextInputSlot(this)

    override fun createOutputSlot(): NerOutputSlot = NerOutputSlot(this)

    override fun getConfigMemoryPool(): IntArray = intArrayOf(512, 512)
}
