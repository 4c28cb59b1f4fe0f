/*
 * Asks algorithmManager to rotate the document's fileId by -90.
 */
package com.oplus.scanner.ui.document.editpage.adapter

import com.oplus.scanner.ui.document.cache.DocumentInfo

/**fileId旋转*/
private suspend fun DocumentEditPicturePreviewAdapter.rotateFileId(
    documentInfo: DocumentInfo
) {
    algorithmManager.rotate(documentInfo.fileId, -90)
}
