/*
 * Wraps a base client so image requests run asynchronously and their string responses reach a
 * listener. processImage passes the request to processAsync with a callback that logs each
 * response. The callback parses the response with ParserUtil.fromJson into a result or progress
 * type, depending on the callback type string, and forwards it. Errors go straight to the
 * listener.
 */
package app.torvevo

import android.content.Context
import com.oplus.aiunit.aikit.base.aisdk.common.BaseClient
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.utils.AILog
import com.oplus.rensalia.torvevo.data.TorveVoRspData
import com.oplus.aiunit.torvevo.request.TorveVoRequest
import blackwhitelistener.TorveVoListener
import app.process.ProcessRspData
import app.detector.TorveVoDetector
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import callbacks.ClientCallback
import util.log.ParserUtil

class TorveVoClient @JvmOverloads constructor(
    context: Context,
    appTag: String,
    detector: TorveVoDetector = TorveVoDetector(context, appTag, "ai_image_blackwhite")
) : BaseClient<ZenneLinInput, ZenneLinOutput, TorveVoDetector>(
    context, appTag, detector, "AITorveVoClient"
) {
    fun processImage(request: TorveVoRequest?, listener: TorveVoListener?) {
        processAsync(request, TorveVoCallback(listener), "method_task")
    }

    private class TorveVoCallback(private val listener: TorveVoListener?) :
        ClientCallback {
        override fun onCallback(rspData: String?, callbackType: String, framePackage: FramePackage?) {
            AILog.a(
                "AITorveVoClient",
                "rspData = $rspData ,callbackType = $callbackType"
            )
            // Callback types other than the result and process strings are logged and then
            // ignored.
            if ("callback_method_on_result" == callbackType) {
                val data = ParserUtil.fromJson(
                    rspData,
                    TorveVoRspData::class.java
                )
                // With a null listener, the parsed result is dropped.
                if (listener != null) {
                    listener.onSuccess(data)
                }
            } else if ("callback_method_on_process" == callbackType) {
                val data = ParserUtil.fromJson(
                    rspData,
                    ProcessRspData::class.java
                )
                listener?.onProcess(data)
            }
        }

        /**
         * Errors are forwarded unchanged, or discarded when no listener was given.
         */
        override fun onError(errorCode: Int, errorMsg: String?, scene: String?) {
            if (listener != null) {
                listener.onError(errorCode, errorMsg, scene)
            }
        }

    }

    companion object {
    }
}
