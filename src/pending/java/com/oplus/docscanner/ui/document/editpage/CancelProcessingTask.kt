/*
 * Cancels the task by its id, then clears the stored edit data id.
 */
package com.oplus.docscanner.ui.document.editpage

internal suspend fun DocumentEditActivity.cancelProcessingTask(taskId: String) {
    getAiDocumentClient().cancelTask(taskId)
    setEditDataId(null)
}
