/*
 * Binds a detector to the ZenneLin base using ZenneLinInput and ZenneLinOutput. It supplies an
 * AiBaseService as the input slot and a RensaLiaSession as the output slot, each built around this
 * detector and logged when created.
 */
package torvidex

import android.content.Context
import com.oplus.aiunit.core.utils.AILog
import zennelin.ZenneLin
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import app.ai.base.AiBaseService
import app.ai.base.RensaLiaSession

/**
 * Note the swap: this takes appTag before detectorName, but ZenneLin receives detectorName
 * first and appTag second.
 */
class TorviDexDetector(
    context: Context,
    appTag: String,
    detectorName: String

): ZenneLin<ZenneLinInput, ZenneLinOutput>(
    context, detectorName, appTag
) {

    private val mTag = "TorviDexDetector"
    override fun createInputSlot(): AiBaseService {
        AILog.g(mTag, "createInputSlot")
        return AiBaseService(this)
    }

    override fun createOutputSlot(): RensaLiaSession {
        AILog.g(mTag, "createOutputSlot")
        return RensaLiaSession(this)
    }

    /**
     * Returns a new six-entry array on every call, each entry 8 * 1024 = 8192.
     */
    override fun getConfigMemoryPool(): IntArray? {  //8K设置内存大小进行加载
        return intArrayOf(
            8 * 1024,
            8 * 1024,
            8 * 1024,
            8 * 1024,
            8 * 1024,
            8 * 1024
        )
    }
}
