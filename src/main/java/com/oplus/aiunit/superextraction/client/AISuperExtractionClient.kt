/*
 * Runs an image extraction request through the base client's asynchronous processing and passes
 * parsed results or errors to an optional listener. extractImage sends the request under the
 * method name "method_image_extract". The callback turns JSON result strings into a list of
 * ImageExtractRspData. Errors from the base client go straight to the listener.
 */
package com.oplus.aiunit.superextraction.client

import android.content.Context
import extraction.ExtractionListener
import detector.superextract.SuperExtractionDetector
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.aiunit.aikit.base.aisdk.common.BaseClient
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.superextraction.data.ImageExtractRspData
import com.oplus.aiunit.superextraction.request.ImageExtractRequest
import zennelin.ZenneLinInput
import zennelin.ZenneLinOutput
import callbacks.ClientCallback

/**
 * Unless a detector is passed in, one is built from the same context and appTag.
 */
class AISuperExtractionClient(
    context: Context,
    appTag: String,
    detector: SuperExtractionDetector = SuperExtractionDetector(context, appTag, "ai_super_extraction")
) : BaseClient<ZenneLinInput, ZenneLinOutput, SuperExtractionDetector>(
    context, appTag, detector,
    TAG
) {

    companion object {
        private const val TAG = "AISuperExtractionClient"
    }

    fun extractImage(
        request: ImageExtractRequest,
        listener: ExtractionListener?
    ) {
        processAsync(request, object : ClientCallback {
            override fun onCallback(
                rspData: String?,
                callbackType: String,
                framePackage: FramePackage?
            ) {
                AILog.a(
                    TAG,
                    "rspData = $rspData, callbackType = $callbackType"
                )
                // Only result callbacks reach the listener; any other callbackType is logged and
                // then dropped.
                if (callbackType == "callback_method_on_result") {
                    var imageExtract: List<ImageExtractRspData>? = null
                    try {
                        // Null or empty rspData skips parsing, so the listener receives null.
                        if (!rspData.isNullOrEmpty()) {
                            // The TypeToken keeps the generic element type, so Gson builds
                            // ImageExtractRspData items rather than untyped maps.
                            val type = object : TypeToken<List<ImageExtractRspData>>() {}.type
                            imageExtract = Gson().fromJson(rspData, type)
                        }
                    } catch (e: Exception) {
                        AILog.c(TAG, "Failed to parse JSON: ${e.message}")
                    }
                    // This runs even after a parse failure, so a null list means missing or
                    // unparsable data rather than an error.
                    listener?.onExtractSuccess(imageExtract)
                }
            }

            override fun onError(
                errCode: Int,
                errMsg: String?,
                spAppTag: String?
            ) {
                listener?.onExtractError(errCode, errMsg, spAppTag)
            }

        }, "method_image_extract")
    }
}
