/*
 * Saves the edited pages, then leaves the editor in one of two ways. Effects are reset, the
 * preview is refreshed and the edit data is filtered; a null result means saving failed. An
 * existing document that is not busy opens the list screen and finishes this activity. In every
 * other case a full-screen shared-element overlay plays its enter animation, and the result screen
 * opens afterwards. Each failure path clears auto-applying and dismisses the popup.
 */
package com.oplus.docscanner.ui.document.editpage

import android.view.ViewGroup
import android.widget.ImageView
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.SharedElementView
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListActivity
import com.oplus.docscanner.ui.document.scandoc.preview.SydeNiaResultActivity
import kotlinx.coroutines.delay

private suspend fun saveFromRequestValvoNoResult(activity: DocumentEditActivity) {
    try {
        DocumentEditActivity.getEffectViewModel(activity).reset()
        DocumentEditActivity.refreshPreviewBridge(activity)

        // Waits 150 ms after the refresh before the edit data is read. If the coroutine is
        // cancelled here, the Throwable catch below handles it like any other failure.
        delay(150L);
        // The unfiltered list is kept because its size, not the filtered size, is the page count
        // passed to the result screen.
        val editDatas = DocumentEditDataManager.getInstance().editFileDataList
        val editDataList = DocumentEditActivity.filterEditDataListSuspend(activity, editDatas)
        if (editDataList == null) {
            DocScannerLog.error("DocumentEditActivity", "Failed to save files to external storage")
            DocumentEditActivity.setAutoApplying(activity, false)
            DocumentEditActivity.dismissPopup(activity)
        } else {
            DocScannerLog.debug("DocumentEditActivity", "existingDocumentId = ${DocumentEditActivity.getExistingDocumentId(activity)}")
            // The default file name is used when present; otherwise the document name is used.
            val titleName = DocumentEditActivity.getDefaultFileName(activity)
                ?: DocumentEditActivity.getDocumentNameBridge(activity)
            val documentId = if (DocumentEditActivity.getExistingDocumentId(activity) != null) {
                // An existing single-page document goes through invokeLoadFilesBridge and a
                // multi-page one through saveFileListBridge. Both receive the existing id.
                DocumentEditActivity.getExistingDocumentId(activity)?.let { existingId ->
                    if (DocumentEditActivity.getPageCount(activity) == 1) DocumentEditActivity.invokeLoadFilesBridge(activity, editDataList,
                        existingId
                    ) else DocumentEditActivity.saveFileListBridge(activity, editDataList,
                        existingId
                    )
                }
            } else {
                // With no existing document, the id comes from calculateFileSizeSuspend, which
                // also receives the title.
                DocumentEditActivity.calculateFileSizeSuspend(activity, editDataList, titleName)
            }
            // An existing id with isBusyBridge true still takes the else branch, so it gets the
            // animated result screen.
            if (DocumentEditActivity.getExistingDocumentId(activity) != null && !DocumentEditActivity.isBusyBridge(activity)) {
                SydeNiaListActivity.start(
                    activity,
                    documentId,
                    DocumentEditActivity.getPageCount(activity),
                    3
                )
                activity.setResult(1010)
                DocumentEditActivity.setLoading(activity, true)
                activity.finish()
            } else {
                val imagePathList = editDataList.map { it?.documentInfo?.editFile?.absolutePath }
                val pictureFragment = DocumentEditActivity.getPictureFragment(activity)
                val originalImageView = pictureFragment?.getCurrentImageView()
                val customView = SharedElementView(activity)
                // The current view must be an ImageView for this cast to succeed.
                originalImageView?.let { customView.setSharedElement(it as ImageView) }
                customView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                val decorView = activity.window.decorView as ViewGroup
                decorView.addView(customView)
                // Source is 2 when the page was edited and 1 otherwise.
                val source = if (DocumentEditActivity.isEditedBridge(activity)) 2 else 1
                // The result screen starts, and auto-applying and the popup are cleared, only when
                // the 300 ms animation callback runs.
                customView.playEnterAnimation(300L) {
                    SydeNiaResultActivity.start(
                        activity,
                        imagePathList,
                        titleName,
                        editDatas.size,
                        documentId,
                        Pair(customView, originalImageView),
                        source,
                    )
                    DocumentEditActivity.setAutoApplying(activity, false)
                    DocumentEditActivity.dismissPopup(activity)
                }
            }
        }
    } catch (e: Throwable) {
        DocScannerLog.error("DocumentEditActivity", "saveFromRequestValvoNoResult failed")
        DocumentEditActivity.setAutoApplying(activity, false)
        DocumentEditActivity.dismissPopup(activity)
    }
}
