package processing

import app.scanner.result.BatchRecord
import app.scanner.result.DocumentFileItem
import task.AsyncResult

/** The injected page-batch service that DocumentApplication wraps as the registry's batch processor. */
interface BitmapProcessor {
    val isRunning: Boolean

    fun processAsync(items: List<DocumentFileItem>): AsyncResult<BatchRecord>

    fun process(items: List<DocumentFileItem>): AsyncResult<BatchRecord>

    fun cancel()
}
