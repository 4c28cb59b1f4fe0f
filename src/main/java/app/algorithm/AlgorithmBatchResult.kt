/*
 * Mutable counters for one batch run, plus its error codes.
 */
package app.algorithm

data class AlgorithmBatchResult(
    var imgCount: Int = 0,
    var successCount: Int = 0,
    var failedCount: Int = 0,
    val errorCodeList: ArrayList<Int> = arrayListOf()
)
