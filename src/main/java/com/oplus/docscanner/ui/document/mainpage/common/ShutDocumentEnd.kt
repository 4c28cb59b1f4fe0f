/*
 * Ends a document shot: clears the shutter's processing state, stops the camera preview, then
 * shows the failure toast.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import resources.StringResources
import com.oplus.docscanner.common.utils.ToastUtil

internal fun CommonDocumentMainPageFragment.shutDocumentEnd() {
    updateShutterButtonState(isProcess = false)
    stopCameraPreview()
    ToastUtil.showToastRes(appContext, StringResources.documentShutFailed)
}
