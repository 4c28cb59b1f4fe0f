/*
 * Defines a ZenneLin detector whose input and output slots are AiBaseService and RensaLiaSession
 * instances bound to this detector. Each slot creation is logged.
 */
package app.detector

import android.content.Context
import com.oplus.aiunit.core.utils.AILog
import app.ai.base.AiBaseService as InputSlot
import app.ai.base.RensaLiaSession as OutputSlot
import zennelin.ZenneLin
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput

/**
 * app端黑白判定检测器
 *
 * 该类负责实现黑白图像检测功能，集成了输入输出管理和日志记录
 */
class TorveVoDetector(
    context: Context, appTag: String, detectorName: String
) : ZenneLin<ZenneLinInput, ZenneLinOutput>(context, detectorName, appTag) {
    /**
     * create input slot
     */
    override fun createInputSlot(): InputSlot {
        AILog.g("TorveVoDetector", "createInputSlot")
        // Each slot receives this detector instance, so slots are never shared between detectors.
        return InputSlot(this)
    }

    /**
     * create output slot
     */
    override fun createOutputSlot(): OutputSlot {
        AILog.g("TorveVoDetector", "createOutputSlot")
        return OutputSlot(this)
    }
}
