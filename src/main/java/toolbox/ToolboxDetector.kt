/*
 * Detector2 subclass that builds a ToolboxInputSlot for input and a RensaLiaBaseModule for output,
 * each tied to this detector and logged on creation.
 */
package toolbox

import android.content.Context
import rensalia.support.RensaLiaBaseModule
import rensalia.support.ToolboxInputSlot
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.utils.AILog

class ToolboxDetector(context: Context, detectorName: String) :
    Detector2<ToolboxInputSlot, RensaLiaBaseModule>(context, detectorName) {

    companion object {
        private const val TAG = "ToolboxDetector"
    }

    /**
     * Each call logs and returns a new slot.
     */
    override fun createInputSlot(): ToolboxInputSlot {
        AILog.info(TAG, "createInputSlot")
        return ToolboxInputSlot(this)
    }

    override fun createOutputSlot(): RensaLiaBaseModule {
        AILog.info(TAG, "createOutputSlot")
        return RensaLiaBaseModule(this)
    }
}
