/*
 * Runs image extraction on a batch of URIs through a lazily created AI client and suspends the
 * caller until the client answers. extractImages grants read access on each URI to a fixed
 * external package and builds a request from the URIs' string forms. It then passes its
 * continuation to ExtractionCallback, which resumes it with the list and 0 on success, or with
 * null and the error code on failure.
 */
package com.oplus.docscanner.ui.document.editpage.algo

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.log.DocScannerLog
import appcontext.AppContextHolder
import extraction.ExtractionListener
import com.oplus.aiunit.superextraction.client.AISuperExtractionClient
import com.oplus.aiunit.superextraction.data.ImageExtractRspData
import com.oplus.aiunit.superextraction.request.ImageExtractRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SuperExtraction {

    companion object {
        private const val DEFAULT_TIMEOUT = 30000
    }

    /**
     * Built on first use from the application context rather than the caller's, so one client
     * instance serves every call.
     */
    private val extractionClient: AISuperExtractionClient by lazy {
        AISuperExtractionClient(AppContextHolder.getAppContext(), AppContextHolder.getAppContext().packageName)
    }


    suspend fun extractImages(
        context: Context, requestId: String, uris: List<Uri>, timeout: Int = DEFAULT_TIMEOUT,
    ): Pair<MutableList<ImageExtractRspData>?, Int> {
        val stringUris = mutableListOf<String>()
        uris.forEach {
            // The grant comes before the request is built, so the external package can read each
            // URI when it handles the request.
            context.grantUriPermission(
                "com.oplus.aiunit",
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
            stringUris.add(it.toString())
        }
        return suspendCoroutine { continuation ->
            val requestData = ImageExtractRequest().apply {
                this.setRequestId(requestId)
                this.setTimeout(timeout)
                this.setUris(stringUris)
            }
            extractionClient.extractImage(requestData, ExtractionCallback(continuation))
        }
    }

    class ExtractionCallback(private val continuation: Continuation<Pair<MutableList<ImageExtractRspData>?, Int>>) :
        ExtractionListener {
        override fun onExtractSuccess(list: MutableList<ImageExtractRspData>?) {
            // A second element of 0 marks success, and the list itself may still be null here.
            continuation.resume(Pair(list, 0))
        }

        override fun onExtractError(errorCode: Int, errorMsg: String?, expends: String?) {
            DocScannerLog.debug(
                "SuperExtraction",
                "ExtractAlgorithm errorCode: $errorCode errorMsg: $errorMsg, expends: $expends",
            )
            continuation.resume(Pair(null, errorCode))
        }
    }
}
