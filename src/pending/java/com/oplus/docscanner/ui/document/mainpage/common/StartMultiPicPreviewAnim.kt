/*
 * Follows the first-picture path, with two differences: sourceArray first goes through
 * trackViewModel.transformPoints with the ratio previewAlpha / previewScale, and
 * startMultiPicMinAnimation runs instead. A null sourceArray skips that step and reaches the
 * bridge as null. A null rectifyBitmap throws at the !!.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import android.view.View
import com.oplus.docscanner.common.utils.TaskTimeLogger
import preview.PreviewListenerRegistry

internal fun CommonDocumentMainPageFragment.startMultiPicPreviewAnim(documentData: DetectDocumentData) = documentRecyclerView.post {
    trackRectView?.reset2()
    previewWidget?.visibility = View.VISIBLE
    var points = documentData.sourceArray
    points = points?.let {
        trackViewModel.transformPoints(it, PreviewListenerRegistry.previewAlpha / PreviewListenerRegistry.previewScale)
    }
    points = transformTrackPointsBridge(points)
    previewWidget?.startMultiPicMinAnimation(
        points, 0, previewRect, documentRecyclerRect, documentData.rectifyBitmap!!
    )
    TaskTimeLogger.logEnd("doc preview anim", "multi anim start")
}
