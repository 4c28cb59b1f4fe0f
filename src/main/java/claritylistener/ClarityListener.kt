package claritylistener

import app.process.ProcessRspData
import com.oplus.aiunit.clarityenhanced.data.ClarityRspData

/**
 * What the clarity-enhancement client reports for one request: its result, its progress, or an
 * error.
 */
interface ClarityListener {
    fun onResult(data: ClarityRspData?)

    fun onProcess(data: ProcessRspData?)

    fun onError(code: Int, msg: String?, extra: String?)
}
