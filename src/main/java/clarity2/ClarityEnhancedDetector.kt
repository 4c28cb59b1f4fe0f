/*
 * Defines a ZenneLin detector whose slots are tracer objects. createInputSlot returns a NoOpTracer
 * and createOutputSlot a ContextTracer, each bound to this detector and logged under TAG when
 * created.
 */
package clarity2

import android.content.Context
import com.oplus.aiunit.core.utils.AILog
import zennelin.ZenneLin
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import tracer.ContextTracer
import tracer.NoOpTracer

class ClarityEnhancedDetector(
    context: Context,
    appTag: String,
    detectorName: String,
) : ZenneLin<ZenneLinInput, ZenneLinOutput>(context, detectorName, appTag) {

    override fun createInputSlot(): NoOpTracer {
        AILog.g(TAG, "createInputSlot")
        return NoOpTracer(this)
    }

    override fun createOutputSlot(): ZenneLinOutput {
        AILog.g(TAG, "createOutputSlot")
        return ContextTracer(this)
    }

}

private const val TAG: String = "ClarityEnhancedDetector"
