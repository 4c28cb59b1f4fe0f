/*
 * Turns TorveVoClient's callback API into a suspending call. process suspends the coroutine until
 * BlackWhiteCallback resumes it with a success flag and error code. The suspension has no time
 * limit of its own.
 */
package com.oplus.docscanner.ui.document.editpage.algo

import blackwhitelistener.TorveVoListener
import app.process.ProcessRspData as ProcessData
import app.torvevo.TorveVoClient
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.rensalia.torvevo.data.TorveVoRspData
import com.oplus.aiunit.torvevo.request.TorveVoRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TorveVo() {

    companion object {
    }
    /**
     * Maps onSuccess to (true, 0) and onError to (false, code); onProcess only logs progress.
     */
    private class BlackWhiteCallback(
        private val continuation: Continuation<Pair<Boolean, Int>>,
    ) : TorveVoListener {
        override fun onProcess(data: ProcessData?) {
            DocScannerLog.debug("TorveVo", "onProcess: " + data?.process)
        }

        override fun onError(code: Int, msg: String?, expends: String?) {
            DocScannerLog.debug(
                "TorveVo",
                "BlackWhiteAlgorithm errorCode: $code errorMsg: $msg, expends: $expends"
            )
            continuation.resume(Pair(false, code))
        }

        override fun onSuccess(data: TorveVoRspData?) {
            continuation.resume(Pair(true, 0))
        }
    }

    /**
     * Built lazily on first use from the application context and its package name.
     */
    private val client by lazy {
        TorveVoClient(
            AppContextHolder.context,
            AppContextHolder.context.packageName
        )
    }

    /**
     * The nullable request is handed to the client as it is; the result comes only from the
     * callback.
     */
    suspend fun process(request: TorveVoRequest?): Pair<Boolean, Int> {
        return suspendCoroutine { continuation ->
            client.processImage(request, BlackWhiteCallback(continuation))
        }
    }
}
