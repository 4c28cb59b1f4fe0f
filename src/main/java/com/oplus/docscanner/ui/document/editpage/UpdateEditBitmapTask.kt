/*
 * Decodes the saved item's edit file with ImageUtils.decodeRgb565 and stores the result in
 * EditBitmapCache. The file is null when fileData or documentInfo is missing.
 */
package com.oplus.docscanner.ui.document.editpage

import cache.EditBitmapCache
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel

internal suspend fun updateEditBitmap(editItem: DocumentEditEffectViewModel.SaveResultItem) {
    val file = editItem.fileData?.documentInfo?.editFile
    EditBitmapCache.setEditBitmap(ImageUtils.decodeRgb565(file))
}
