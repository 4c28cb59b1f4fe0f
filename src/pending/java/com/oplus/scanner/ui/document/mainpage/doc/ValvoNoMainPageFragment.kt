/*
 * Turns gallery picks into saved document photos: each bitmap goes through corner detection, is
 * wrapped in a DetectDocumentResult with the corners, and is passed to the base fragment's save
 * routines. Multiple picks are decoded on the IO dispatcher, then loading state is cleared back on
 * the main thread.
 */
package com.oplus.scanner.ui.document.mainpage.doc

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.utils.ImageSizeUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentResult
import resources.ResIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ValvoNoMainPageFragment :
    CommonDocumentMainPageFragment() {

    companion object {
        private const val TAG = "ValvoNoMainPageFragment"
    }

    /**
     * Defers to the inherited savePhoto with the result unchanged.
     */
    override suspend fun savePhotoData(data: DetectDocumentResult) {
        savePhoto(data)
    }

    override fun onSelectedSinglePhoto(bitmap: Bitmap) {
        // Runs in the fragment's lifecycle scope, not the view's, so the coroutine is cancelled
        // only when the fragment itself is destroyed.
        lifecycleScope.launch {
            val cornerResult = detectCorners(bitmap)
            val data = DetectDocumentResult(bitmap, cornerResult.second, null, cornerResult.first, 0)
            saveSinglePhoto(data)
        }
    }

    override fun onSelectedMultiPhoto(uris: List<Uri>) {
        LogUtils2.logDebug(TAG, "onSelectedMultiPhoto, select photo path: $uris")
        context?.let { context ->
            setLoading(true)
            // Tied to the view lifecycle, so leaving the page cancels decoding of the remaining
            // Uris.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uris.forEach { uri ->
                    val bitmapFloatPair =
                        ImageUtils.getBitmapFloatPair(
                            context, uri,
                            ImageSizeUtils.width(context), ImageSizeUtils.height(context)
                        )
                    val bitmap = bitmapFloatPair.first
                    if (bitmap != null) {
                        // return@forEach only skips this Uri; later Uris are still decoded and
                        // checked again.
                        if (isProcessingPhoto()) {
                            return@forEach
                        }
                        val cornerResult = detectCorners(bitmap)
                        val data = DetectDocumentResult(
                            bitmap, cornerResult.second, null, cornerResult.first, 0
                        )
                        saveMultiPhoto(data)
                    } else {
                        // An undecodable Uri is logged and skipped without stopping the batch.
                        LogUtils2.logDebug(TAG, "onSelectedMultiPhoto, getBitmapFloatPair bitmap is null")
                    }
                }
                // Reached after every Uri is handled, including skipped ones, so loading is always
                // cleared unless the coroutine is cancelled.
                withContext(Dispatchers.Main) {
                    // 回到主线程重置状态并结束加载
                    resetState()
                    setLoading(false)
                }
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return ResIds.CONTENT_LAYOUT
    }

    override fun getEmptyViewLayoutId(): Int {
        return ResIds.EMPTY_VIEW_LAYOUT
    }
}
