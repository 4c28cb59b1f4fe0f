package com.oplus.docscanner.ui.document.cache

/**
 * Runs the given [processDocumentTask].
 *
 * @param processDocumentTask The task to be executed.
 */
internal suspend inline fun DocumentFileCacheManager.runProcessDocumentTask(processDocumentTask: () -> Unit) {
    // Runs synchronously in the caller's coroutine, and exceptions propagate to the caller.
    processDocumentTask.invoke()
}
