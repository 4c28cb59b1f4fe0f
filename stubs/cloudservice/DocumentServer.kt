// Stand-in for the cloud document conversion server (pages to Word, Excel or PPT), which can't be
// reached from here: every batch fails the way an unreachable server does, so the export screens
// take their own error path.
package cloudservice

import app.scanner.result.BatchRecord
import app.scanner.result.DocumentFileItem
import processing.BitmapProcessor
import task.AsyncResult
import java.io.IOException

class DocumentServer : BitmapProcessor {
    override val isRunning: Boolean = false

    override fun processAsync(items: List<DocumentFileItem>): AsyncResult<BatchRecord> = process(items)

    override fun process(items: List<DocumentFileItem>): AsyncResult<BatchRecord> =
        AsyncResult.error(IOException("document conversion server unavailable"))

    override fun cancel() {
    }
}
