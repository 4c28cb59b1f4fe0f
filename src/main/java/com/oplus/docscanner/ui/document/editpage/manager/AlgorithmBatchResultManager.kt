/*
 * Accumulates per-batch image processing outcomes in a concurrent map keyed by batch id, then
 * reports one summary per batch. Callers record each image with recordResult before calling
 * uploadResult, which reads the accumulated counts and reduces the failure codes to the most
 * common one. A batch id that was never recorded uploads nothing.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import app.algorithm.AlgorithmBatchResult
import valvono.bridge.ValvoNoBridge
import app.log.DocScannerLog
import java.util.concurrent.ConcurrentHashMap

object AlgorithmBatchResultManager {

    /**
     * Entries are created on the first recordResult for an id and are not removed in this object.
     */
    private val batches = ConcurrentHashMap<String, AlgorithmBatchResult>()

    /** 获取出现次数最多的那个值；若次数相同，返回最后一次出现的 */
    private fun findMostFrequent(list: List<Int>): Int {
        // An empty list, as in a batch with no failures, reports code 0.
        if (list.isEmpty()) return 0
        val countMap = HashMap<Int, Int>()
        var mostFrequent = 0
        var maxCount = 0
        for (num in list) {
            val count = countMap.getOrDefault(num, 0) + 1
            countMap[num] = count
            // Using >= lets a later value win ties: [3, 5, 3, 5] ends with both counts at 2, and 5
            // is returned because it reached 2 last.
            if (count >= maxCount) {
                mostFrequent = num
                maxCount = count
            }
        }
        return mostFrequent
    }
    @JvmStatic
    fun recordResult(algorithmBatchId: String, isSuccess: Boolean, errorCode: Int) {
        // Creates the counters on first use, so no separate start call is needed.
        val batch = batches.getOrPut(algorithmBatchId) { AlgorithmBatchResult() }
        batch.imgCount++
        if (isSuccess) {
            batch.successCount++
        } else {
            batch.failedCount++
            batch.errorCodeList.add(errorCode)
        }
    }

    /**
     * 上报该批次的算法处理结果。
     * @param setting 当前batch对应的算法类型
     * @param algorithmBatchId 算法批次ID
     */
    @JvmStatic
    fun uploadResult(setting: Int, algorithmBatchId: String, durationMillis: Long) {
        batches[algorithmBatchId]?.let { result ->
            val resultCode = findMostFrequent(result.errorCodeList)
            // Integer division truncates, so 1999 ms reports 0 seconds and 2500 ms reports 2.
            val elapsedTimeSec = (durationMillis / 1000).toInt()
            DocScannerLog.debug("AlgorithmBatchResultManager", "uploadAlgorithmBatchResult, algoType="+setting+", resultCode="+resultCode+", algorithmHandleResult: $result")
            ValvoNoBridge.algorithmHandleResult(setting, elapsedTimeSec, result.imgCount, result.successCount, result.failedCount, resultCode)
        }
    }

}
