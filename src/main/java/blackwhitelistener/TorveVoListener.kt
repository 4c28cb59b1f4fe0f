package blackwhitelistener

import app.process.ProcessRspData
import com.oplus.rensalia.torvevo.data.TorveVoRspData

/**
 * What the black-and-white (TorveVo) client reports for one request: its progress, an error, or
 * its result.
 */
interface TorveVoListener {
    fun onProcess(data: ProcessRspData?)

    fun onError(code: Int, msg: String?, expends: String?)

    fun onSuccess(data: TorveVoRspData?)
}
