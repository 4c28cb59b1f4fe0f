/*
 * Runs the document shutter step off the main thread. It maps the preview's border points, builds
 * detection data from the captured bitmap, then either reports a failed detection or shows the
 * detected document and draws its border over the preview. The heavy work stays on IO, while each
 * view change switches to Main.
 */
package com.oplus.scanner.ui.document.mainpage.common

import android.view.View
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonDocumentMainPageFragment {
    /**
     * Detects the document in [borderData] and shows its border, or reports a failed detection.
     */
    private suspend fun shutDocument(borderData: BorderData) {
        // The nested withContext(Main) blocks suspend this IO block until each UI update has run.
        withContext(Dispatchers.IO) {
            val points = borderData.points?.let {
                trackViewModel.mapPoints(it, PreviewObservable.height())
            }
            setAnimating(true)
            // 耗时操作，确保在IO线程执行
            val data = docRectificationHelper.createDetectDataDefaults(
                borderData.bitmap, points
            )
            // Reaching the shutter limit counts as a failure even when detection succeeded, so no
            // border is drawn in that case.
            if (data == null || isShutterLimitReached) {
                withContext(Dispatchers.Main) { shutDocumentFailed() }
                LogUtils2.logWarn(TAG, "document detect error! $data")
                setAnimating(false)
                // This leaves only the IO block, which is also the end of the function.
                return@withContext
            }
            withContext(Dispatchers.Main) { showDetectedDocument(data) }
            withContext(Dispatchers.Main) {
                // Posting queues the border drawing on the recycler view's message queue, behind
                // the updates that showDetectedDocument has already made.
                documentRecyclerView.post {
                    trackRectView?.stopAll()
                    rectifyView?.visibility = View.VISIBLE
                    val mPoints = data.points?.let {
                        trackViewModel.mapPoints(
                            it,
                            PreviewObservable.width() / PreviewObservable.height()
                        )
                    }
                    rectifyView?.showBorder(
                        mPoints.adjustPointArray(),
                        0,
                        previewRectF,
                        lastItemVisibleRect,
                        data.bitmap!!
                    )
                }
            }
        }
    }
}
