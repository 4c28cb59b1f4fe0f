/*
 * Replaces the page at the given position with the first of the gallery URIs.
 */
package com.oplus.docscanner.ui.document.editpage

import android.net.Uri
import java.util.ArrayList

private suspend fun DocumentEditActivity.runTakePhotoReplaceAction(
    galleryUris: ArrayList<Uri>,
    currentPosition: Int
) {
    editViewModel.startReplaceImageFromGallery(galleryUris[0], currentPosition, isEdited)
}
