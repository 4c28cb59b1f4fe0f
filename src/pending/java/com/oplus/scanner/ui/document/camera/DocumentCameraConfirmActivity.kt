/*
 * Confirmation screen for a captured document photo. On creation it reads the temporary detected
 * bitmap, rectifies it using the corner points from the intent, caches the result on disk and
 * previews it. The reset and OK buttons are wired only after that work finishes. OK returns the
 * cache key and points to the caller, while reset closes without a result.
 */
package com.oplus.scanner.ui.document.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.AccessibilityUtils
import com.oplus.scanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import resources.CacheSizeConfig
import resources.LayoutIds
import resources.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentCameraConfirmActivity : BaseActivity(),
    View.OnClickListener {

    private val shutImage: ImageView by lazy {
        findViewById(ViewIds.shutImage)
    }

    private val resetButton: View by lazy {
        findViewById(ViewIds.resetButton)
    }

    private val okButton: View by lazy {
        findViewById(ViewIds.okButton)
    }

    private val docRectificationHelper: DocRectificationHelper by lazy {
        DocRectificationHelper()
    }

    /**
     * Stays empty until the rectified bitmap has been written to the disk cache in onCreate.
     */
    private var cacheKey = ""

    private val cachePoints: IntArray? by lazy {
        intent.getIntArrayExtra("document_camera_rect_result_key")
    }

    private val fromSelf by lazy {
        // Defaults to false when the extra is absent; only a null intent yields true.
        intent?.getBooleanExtra("document_edit_self", false) ?: true
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.documentCameraConfirm)

        lifecycleScope.launch {
            val detectDocumentData = withContext(Dispatchers.IO) {
                val bitmap = DetectTemp.getTemp()
                docRectificationHelper.createDetectData(bitmap, points = cachePoints)
            }

            cacheKey = withContext(Dispatchers.IO) {
                DiskCacheManager.getInstance().cacheBitmap(detectDocumentData?.bitmapNew)
            }

            // In the self-edit flow the adjusted bitmap is previewed, otherwise bitmapNew, though
            // the disk cache always holds bitmapNew.
            val bitmap = if (fromSelf)
                detectDocumentData?.adjustBitmap
            else
                detectDocumentData?.bitmapNew
            shutImage.setImageBitmap(bitmap)

            // Listeners are registered inside the coroutine, so no click is handled before
            // cacheKey is assigned.
            resetButton.setOnClickListener(this@DocumentCameraConfirmActivity)
            okButton.setOnClickListener(this@DocumentCameraConfirmActivity)
        }
        AccessibilityUtils.setOnClickTalkBackForAccessibility(0, resetButton, resetButton)
        AccessibilityUtils.setOnClickTalkBackForAccessibility(0, okButton, okButton)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            ViewIds.resetButton -> {
                finish()
            }

            ViewIds.okButton -> {
                returnResult()
            }

            else -> {}
        }
    }

    // Hands the cached bitmap key and the corner points back to the caller while the cache has room
    private fun returnResult() {
        // When the document cache has reached its export limit, no result is set and the activity
        // just finishes.
        if (DocumentFileCacheManager.getInstance()
                .documentCount < CacheSizeConfig.getExportFileCacheSize()
        ) {
            Intent().also {
                val bundle = Bundle()
                bundle.putString("document_camera_bitmap_result_key", cacheKey)
                // The points go back under the same extra key they arrived with.
                it.putExtra("document_camera_rect_result_key", cachePoints)
                it.putExtras(bundle)
                setResult(1004, it)
            }
        }
        finish()
    }
}
