/*
 * Gives apps access to an image clarity enhancement task through BaseClient. The detector defaults
 * to one named "cloud_clarity_enhanced", and JvmOverloads lets Java callers leave it out.
 * submitRequest passes the request to processAsync under task "method_task" together with a
 * ClarityCallback. That callback turns each JSON reply into a result or a progress object,
 * according to its callback type, and hands errors to the listener unchanged.
 */
package clarity

import android.content.Context

import com.oplus.aiunit.aikit.base.aisdk.common.BaseClient
import com.oplus.aiunit.clarityenhanced.data.ClarityRspData
import com.oplus.aiunit.clarityenhanced.request.ClarityRequest
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.utils.AILog

import clarity2.ClarityEnhancedDetector

import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput

import callbacks.ClientCallback

import claritylistener.ClarityListener

import app.process.ProcessRspData

import util.log.ParserUtil

/**
 * 提供画质增强能力
 */
class ClarityEnhancedClient @JvmOverloads constructor(
    context: Context,
    appTag: String,
    detector: ClarityEnhancedDetector = ClarityEnhancedDetector(
        context,
        appTag,
        "cloud_clarity_enhanced"
    )
) : BaseClient<ZenneLinInput, ZenneLinOutput, ClarityEnhancedDetector>(
    context,
    appTag,
    detector,
    TAG
) {

    /**
     * A null listener is accepted; the callback still logs each reply but delivers it nowhere.
     */
    fun submitRequest(request: ClarityRequest, listener: ClarityListener?) {
        processAsync(
            request,
            ClarityCallback(listener),
            "method_task"
        )
    }

    /**
     * Every method checks the listener for null before using it, so a missing listener drops the
     * reply without failing.
     */
    class ClarityCallback(private val listener: ClarityListener?) : ClientCallback {
        override fun onCallback(
            rspData: String?,
            callbackType: String,
            framePackage: FramePackage?
        ) {
            AILog.d(
                TAG,
                "rspData = $rspData ,callbackType = $callbackType"
            )
            if ("callback_method_on_result" == callbackType) {
                // The parsed data may be null and is passed on as it is, so listeners must handle
                // a null result.
                val data: ClarityRspData? = ParserUtil.fromJson( rspData, ClarityRspData::class.java)
                if (listener != null) {
                    listener.onResult(data)
                }
            } else if ("callback_method_on_process" == callbackType) {
                val process: ProcessRspData? = ParserUtil.fromJson(
                    rspData, ProcessRspData::class.java
                )
                if (listener != null) {
                    listener.onProcess(process)
                }
            }
        }

        override fun onError(errorCode: Int, errorMessage: String?, detectorMsg: String?) {
            if (listener != null) {
                listener.onError(errorCode, errorMessage, detectorMsg)
            }
        }
    }

    companion object {
        /**
         * The same tag is used by the client and by the callback's log lines.
         */
        private const val TAG = "AIClarityEnhancedClient"
    }
}
