/*
 * Wraps the asynchronous ClarityEnhancedClient callback in a blocking call. process builds a
 * request with a fresh UUID and submits it from an IO coroutine. The calling thread then waits on
 * a latch for up to timeout seconds and returns a pair of success flag and error code, which the
 * callbacks write.
 */
package com.oplus.docscanner.ui.document.editpage.algo

import android.net.Uri
import app.log.DocScannerLog
import app.process.ProcessRspData
import appcontext.AppContextHolder
import clarity.ClarityEnhancedClient
import com.oplus.aiunit.clarityenhanced.data.ClarityRspData
import com.oplus.aiunit.clarityenhanced.request.ClarityRequest
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import claritylistener.ClarityListener

class OneClarity {

    companion object {
    }
    /**
     * Created on the first process call, using the application context and its package name.
     */
    private val client by lazy {
        ClarityEnhancedClient(
            AppContextHolder.context,
            AppContextHolder.context.packageName
        )
    }

    fun process(
        imageUri: Uri?,
        coordinate: IntArray,
        backUri: Uri?,
        filter: Int,
        timeout: Int,
    ): Pair<Boolean, Int> {
        if (imageUri == null || backUri == null) {
            DocScannerLog.error("OneClarity", "process error $imageUri $backUri")
            // Returns before any request is sent when either uri is null.
            return Pair(false, -101)
        }
        val requestId = UUID.randomUUID().toString()
        val request = ClarityRequest().apply {
            uri = imageUri.toString()
            this.backUri = backUri.toString()
            this.requestId = requestId
            // The client takes coordinates as floats, so each int is widened.
            this.coordinate = coordinate.map { it.toFloat() }
            this.flag = filter
        }
        // A count of one is released by whichever of onResult or onError comes first; onProcess
        // only logs.
        val countDownLatch = CountDownLatch(1)
        var isSuccess = false
        // Stays -102 unless a callback reports back before the wait ends.
        var errorCode = -102
        // Submitting from a separate coroutine frees the calling thread to block on the latch
        // below.
        CoroutineScope(Dispatchers.IO).launch {
            DocScannerLog.warn("OneClarity", "clarityClient start requestID=$requestId")
            client.submitRequest(request, object : ClarityListener {
                override fun onResult(data: ClarityRspData?) {
                    DocScannerLog.debug("OneClarity", "onResult ${data?.backUri} requestID=${request.requestId}")
                    isSuccess = true
                    errorCode = 0
                    countDownLatch.countDown()
                }

                override fun onProcess(data: ProcessRspData?) {
                    DocScannerLog.debug("OneClarity", "onProcess ${data?.process} requestID=${request.requestId}")
                }

                override fun onError(code: Int, msg: String?, extra: String?) {
                    DocScannerLog.error("OneClarity", "clarityClient code $code, p1 $msg p2 $extra requestID=${request.requestId}")
                    isSuccess = false
                    errorCode = code
                    countDownLatch.countDown()
                }

            })
        }
        // Blocks until the client reports back or the timeout elapses.
        val notTimeout = countDownLatch.await(timeout.toLong(), TimeUnit.SECONDS)
        DocScannerLog.warn("OneClarity", "process end notTimeout = $notTimeout requestID=$requestId")
        // If the wait timed out, the pair holds whatever the callbacks have set so far, by default
        // (false, -102).
        return Pair(isSuccess, errorCode)
    }
}
