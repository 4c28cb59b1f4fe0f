/*
 * Routes a taken or gallery-picked photo down one of four paths, chosen by the photo source and by
 * whether isPageReady is true. A taken photo with a null bitmap returns before any work or UI
 * change. Background work is launched on Dispatchers.IO in lifecycleScope, so it ends with the
 * fragment's lifecycle.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.utils.TimeLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun TranslateMainPageFragment.handleSelectedPhoto(
    isTakePhoto: Boolean,
    photoBitmap: Bitmap?,
    photoUri: Uri?
) {
    if (isTakePhoto) {
        val bitmap = photoBitmap ?: return
        TimeLogger.logElapsed("doc", "take photo finished")
        if (isPageReady()) {
            getTranslateView().showBitmap(bitmap)
        } else {
            lifecycleScope.launch(Dispatchers.IO) { processTakenPhoto(bitmap) }
        }
    } else {
        if (isPageReady()) {
            lifecycleScope.launch(Dispatchers.IO) {
                processGalleryPhotoUri(photoUri)
            }
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                loadPhotoAndDetect(photoUri, photoBitmap)
            }
        }
    }

    // isPageReady is read again here rather than reused from above, so this branch follows the
    // state at this moment.
    if (!isPageReady()) {
        startPhotoTransition(photoBitmap, isTakePhoto, photoUri)
    } else {
        // Suspends the caller for 1000 ms before clearing loading. The IO jobs launched above are
        // not awaited.
        delay(1000)
        setLoading(false)
    }
}
