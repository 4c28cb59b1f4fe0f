/*
 * A ZenneLin detector whose only custom behaviour is choosing its slots. Each create call logs,
 * then returns a new AiBaseService as the input slot or a new RensaLiaSession as the output slot,
 * each built around this detector.
 */
package detector.superextract

import android.content.Context
import com.oplus.aiunit.core.utils.AILog
import app.ai.base.AiBaseService as SuperExtractionInputSlot
import app.ai.base.RensaLiaSession as SuperExtractionOutputSlot
import zennelin.ZenneLin
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput

/**
 * The super constructor receives detectorName before appTag, the reverse of this constructor's
 * parameter order.
 */
class SuperExtractionDetector(
    context: Context,
    appTag: String,
    detectorName: String
) : ZenneLin<ZenneLinInput, ZenneLinOutput>(context, detectorName, appTag) {

    override fun createInputSlot(): SuperExtractionInputSlot {
        AILog.g("SuperExtractionDetector", "createInputSlot")
        return SuperExtractionInputSlot(this)
    }

    override fun createOutputSlot(): SuperExtractionOutputSlot {
        AILog.g("SuperExtractionDetector", "createOutputSlot")
        return SuperExtractionOutputSlot(this)
    }

}
