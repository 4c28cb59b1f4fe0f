/*
 * Binds the model name "nlp_schedule" to a schedule input slot and an NLU output slot, each
 * created with this engine as owner and the same 512, 512 memory pool.
 */
package app.nlp.engine

import ai.output.NluOutputSlot
import ai.output.ScheduleSlot
import android.content.Context
import com.oplus.rensalia.core.base.o_2

/**
 * 日程/备忘录识别detector
 */
class NlpScheduleEngine(context: Context) :
    o_2<ScheduleSlot?, NluOutputSlot?>(
        context,
        "nlp_schedule"
    ) {
    override fun createInputSlot(): ScheduleSlot = ScheduleSlot(this)

    override fun createOutputSlot(): NluOutputSlot = NluOutputSlot(this)

    override fun getConfigMemoryPool(): IntArray = intArrayOf(512, 512)
}
