package progress

/**
 * Progress of one export task: the exporter asks whether the task still runs and reports how far
 * it got; the optional fields carry the dialog hints (cancelable, target, duration, step).
 */
interface TaskProgressCallback {
    fun isTaskActive(taskId: Int): Boolean

    fun onProgress(
        progress: Int,
        operationResult: Boolean? = null,
        status: Int? = null,
        extraMessage: Long? = null,
        errorCode: Int? = null
    )
}

/** The name under which the PDF writer takes the export task's progress callback. */
typealias ProgressStateListener = TaskProgressCallback
