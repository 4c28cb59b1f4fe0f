/*
 * Mutable record of one task's progress, mapped file id and code, result file and time interval.
 */
package com.oplus.aiunit.aidocument.beans

data class TaskDetails(
    var progress: Int? = 0,//进度
    var id: String? = null,//映射文件id
    var code: Int? = 0,//映射文件code
    val taskId: String,//任务id
    var targetFile: AIResult? = null,
    var timeInterval : Int = 5000
)
