/*
 * Posted to documentRecyclerView, so the work runs on the UI thread. It resets the track rect
 * view, shows the preview widget and starts the rectify animation from the transformed source
 * points. A null rectifyBitmap throws at the !!.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.view.View
import com.oplus.docscanner.common.utils.TaskTimeLogger

internal fun CommonDocumentMainPageFragment.startFirstPicPreviewAnim(documentData: DetectDocumentData) = documentRecyclerView.post {
    trackRectView?.reset2()
    previewWidget?.visibility = View.VISIBLE
    val points = transformTrackPointsBridge(documentData.sourceArray)
    previewWidget?.startRectifyAnimation(
        points, 0, previewRect, documentRecyclerRect, documentData.rectifyBitmap!!
    )
    TaskTimeLogger.logEnd("doc preview anim", "first amin start")
}
