package batch

import task.AsyncResult

/** Converts a list of pages as one batch; the host application installs it in ConverterRegistry. */
interface BitmapBatchProcessor {
    fun processAsync(bitmaps: List<BatchInput>): AsyncResult<BatchResult>

    fun process(bitmaps: List<BatchInput>): AsyncResult<BatchResult>

    fun cancel()

    fun isRunning(): Boolean
}
