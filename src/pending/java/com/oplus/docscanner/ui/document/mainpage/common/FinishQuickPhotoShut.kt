/*
 * Ends a quick photo shot: resets the shutter button, stops the camera preview, shows a toast,
 * removes dataIndex from quickPhotoIndexes, then calls onQuickPhotoEndBridge.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import com.oplus.docscanner.common.utils.ToastUtil
import resources.StringResources

internal fun CommonDocumentMainPageFragment.finishQuickPhotoShut(dataIndex: Int) {
    updateShutterButtonState(false)
    stopCameraPreviewBridge()
    ToastUtil.showToastRes(appContext, StringResources.quickPhotoShutTip)
    quickPhotoIndexes.remove(dataIndex)
    onQuickPhotoEndBridge()
}
