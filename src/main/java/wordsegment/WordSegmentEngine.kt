/*
 * Specializes o_2 for NlpCwsInputSlot and NlpCwsOutputSlot under the key "word_segment". It
 * returns a two-entry memory pool config of 512 and 512 and creates each slot with this engine
 * passed in.
 */
package wordsegment

import android.content.Context
import app.nlp2.NlpCwsInputSlot
import app.nlp2.NlpCwsOutputSlot
import com.oplus.rensalia.core.base.o_2

class WordSegmentEngine(context: Context) : o_2<NlpCwsInputSlot, NlpCwsOutputSlot>(context, "word_segment") {

    override fun getConfigMemoryPool(): IntArray = intArrayOf(
        512,
        512
    )

    override fun createInputSlot() = NlpCwsInputSlot(this)

    override fun createOutputSlot() = NlpCwsOutputSlot(this)

    companion object
}
