/*
 * Runs content extraction over a list of picture paths one at a time on the IO dispatcher,
 * starting with the current page and then taking the others in list order. Pages that already have
 * a cached ExtractInfo are skipped. The rest go through processExtract, which sends a FileProvider
 * URI to the SuperExtraction client and turns its reply into an ExtractResult with a status.
 * Parsed results are written to the cache, and every new result is stored in resultMap and sent to
 * resultChannel, which callers read through resultFlow. Outcomes and total duration are reported
 * to AlgorithmBatchResultManager under one batch ID.
 */
package com.oplus.docscanner.ui.document.extract.result

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.google.gson.Gson
import com.oplus.aiunit.superextraction.data.ImageExtractRspData
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.ui.document.cache.ExtractInfo
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.editpage.algo.SuperExtraction
import com.oplus.docscanner.ui.document.editpage.manager.AlgorithmBatchResultManager
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider
import app.formula.ImageExtractParseUtils
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

/**
 * 提供内容抽取操作
 */
class DocExtractViewModel : ViewModel() {

    companion object {
        private const val TAG = "DocExtractViewModel"
        /**
         * Int.MAX_VALUE is the unlimited channel capacity, so send in applyAllExtractAlgorithm
         * never suspends waiting for a collector.
         */
        private const val CHANNEL_SIZE = Int.MAX_VALUE

        // 状态常量
        const val STATUS_NO_NETWORK = -1
        /**
         * After a missing or failed extraction, the choice between REQUEST_FAILED and NO_NETWORK
         * depends only on whether NetworkUtils reports the network as ready at that moment.
         */
        const val STATUS_REQUEST_FAILED = -2
        const val STATUS_PARSED = 1
    }

    /**
     * extractInfo is filled only for STATUS_PARSED results. index is the picture's position in the
     * list passed to applyAllExtractAlgorithm.
     */
    open class ExtractResult(
        val status: Int,
        val index: Int,
        val picturePath: String,
        val extractInfo: ExtractInfo? = null
    )

    /**
     * Keyed by picture path, so a later result for the same path replaces the earlier one.
     */
    private val resultMap = ConcurrentHashMap<String, ExtractResult>()
    private val superExtractionClient by lazy { SuperExtraction() }
    private val extractInfoCacheManager by lazy { ExtractInfoCacheManager.getLazyInstance() }
    /**
     * receiveAsFlow hands each element to only one collector, so several collectors of resultFlow
     * would split the results between them.
     */
    private val resultChannel = Channel<ExtractResult>(CHANNEL_SIZE)

    val resultFlow: Flow<ExtractResult> = resultChannel.receiveAsFlow()

    /**
     * Builds a result for one picture. Every exception except cancellation becomes a failure
     * status.
     */
    private suspend fun processExtract(
        context: Context,
        index: Int,
        picturePath: String,
        batchID: String
    ): ExtractResult {
        // A fresh ID for each picture ties its log lines to its extractImages request.
        val requestId = UUID.randomUUID().toString()
        val file = File(picturePath)
        return runCatching<ExtractResult> {
            val fileUri = FileProvider.getUriForFile(
                context,
                SydeNiaProvider.AUTHORITY_FILE_PROVIDER,
                File(picturePath)
            )
            val images = arrayListOf<Uri>(fileUri)
            DocScannerLog.debug(
                TAG,
                "processExtract index $index requestID: $requestId; size ${file.length() / 1024} KB, start"
            )
            val result: Pair<List<ImageExtractRspData>?, Int> =
                superExtractionClient.extractImages(context, requestId, images)
            DocScannerLog.debug(
                TAG,
                "processExtract index $index requestID: $requestId; result: $result"
            )
            // A call counts as a success when the reply list is non-null and non-empty. The pair's
            // second value is passed as the error code.
            AlgorithmBatchResultManager.recordResult(
                algorithmBatchId = batchID,
                isSuccess = !result.first.isNullOrEmpty(),
                errorCode = result.second
            )
            val resultJson = Gson().toJson(result)
            DocScannerLog.debug(
                TAG,
                "processExtract index $index requestID: $requestId; json: ${
                    DocScannerLog.formatJson(resultJson)
                }"
            )
            // Only the first element of the reply list is parsed, and the rest are ignored. An
            // empty but non-null list would throw here, and getOrElse would turn that into a
            // failure status.
            val extractInfo = result.first?.get(0)?.let {
                ImageExtractParseUtils.parseExtractInfo(it, picturePath)
            }
            extractInfo?.let {
                it.picturePath = picturePath
                // This return leaves processExtract directly, so getOrElse does not run for a
                // parsed result.
                return ExtractResult(STATUS_PARSED, index, picturePath, extractInfo)
            }
            DocScannerLog.error(
                TAG,
                "processExtract index $index requestID: $requestId; extractInfo is null"
            )
            return if (NetworkUtils.isNetworkReady(context)) {
                ExtractResult(STATUS_REQUEST_FAILED, index, picturePath)
            } else {
                ExtractResult(STATUS_NO_NETWORK, index, picturePath)
            }
        }.getOrElse {
            // runCatching also catches CancellationException. Rethrowing it lets cancelling the
            // batch stop the loop instead of producing a failure result.
            if (it is CancellationException) throw it
            DocScannerLog.error(
                TAG,
                "processExtract position index $index" +
                        "  requestID: $requestId; onFailure: ${it.message}"
            )
            if (NetworkUtils.isNetworkReady(context)) {
                ExtractResult(STATUS_REQUEST_FAILED, index, picturePath)
            } else {
                ExtractResult(STATUS_NO_NETWORK, index, picturePath)
            }
        }
    }

    suspend fun applyAllExtractAlgorithm(picturePathList: List<String>, currentPosition: Int) {
        if (picturePathList.isEmpty()) {
            DocScannerLog.warn(TAG, "applyAllExtractAlgorithm: picturePathList is empty, skip")
            return
        }
        // With 5 paths, a position of 7 is clamped to 4 and a position of -1 to 0.
        val safePosition = currentPosition.coerceIn(0, picturePathList.lastIndex)
        if (safePosition != currentPosition) {
            DocScannerLog.warn(
                TAG,
                "applyAllExtractAlgorithm: currentPosition=$currentPosition invalid, clamped to $safePosition (size=${picturePathList.size})"
            )
        }

        val context = AppContextHolder.getAppContext()
        // With 5 paths and safePosition 2, the order is [2, 0, 1, 3, 4].
        val priorityIndexList = listOf(safePosition) +
                (0 until safePosition) +
                (safePosition + 1 until picturePathList.size)

        // Each picture in the batch shares this batchID when its outcome is recorded, and the
        // pictures are processed one after another.
        withContext(Dispatchers.IO) {
            val batchID = UUID.randomUUID().toString()
            DocScannerLog.debug(TAG, "applyAllExtractAlgorithm start")
            val startTime = System.currentTimeMillis()
            priorityIndexList.forEach sendBlock@{ index ->
                val picturePath = picturePathList[index]
                // On a cache hit, nothing is sent or stored, so collectors see only the pictures
                // processed in this run.
                val extractInfo = extractInfoCacheManager.getExtractInfo(picturePath)
                if (extractInfo != null) {
                    DocScannerLog.debug(
                        TAG,
                        "applyAllExtractAlgorithm index $index has extracted"
                    )
                    return@sendBlock
                }
                val result = processExtract(context, index, picturePath, batchID)
                if (result.status == STATUS_PARSED) {
                    result.extractInfo?.let {
                        extractInfoCacheManager.putExtractInfo(result.picturePath, it)
                    }
                }
                resultMap[picturePath] = result
                // Results arrive in processing order, not index order, so collectors should use
                // result.index.
                resultChannel.send(result)
            }
            DocScannerLog.debug(TAG, "applyAllExtractAlgorithm end")
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            // duration covers the whole loop, including skipped cache hits.
            AlgorithmBatchResultManager.uploadResult(
                2,
                batchID,
                duration
            )
        }
    }
}
