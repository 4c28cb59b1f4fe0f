/*
 * Shows a captured document for the user to confirm, then either finishes with no result (retake)
 * or returns the image cache key and corner points (confirm). On create it runs rectification on
 * the IO dispatcher, using the bitmap held by BitmapUtils2 and any corner points from the
 * launching intent. It stores the source bitmap's cache key and displays the rectified or source
 * image, depending on the caller. Click listeners are attached only after that work ends, so
 * confirming can never return the empty initial path.
 */
package com.oplus.docscanner.ui.document.camera

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseActivity
import detect.BitmapUtils2
import com.oplus.docscanner.common.utils.TouchFeedbackUtils
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import app.bitmap.cache.BitmapDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.IdRes
import res.LayoutRes

class DocumentCameraConfirmActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Intent extra key read into fromSelf. A missing extra counts as false, so fromSelf is
         * true only when the activity has no intent.
         */
        const val DOCUMENT_CAMERA_SELF = "document_edit_self"
    }

    //shutImage
    private val shutImage: ImageView by lazy { findViewById(IdRes.shut_image) }

    //重拍
    private val resetButton: View by lazy { findViewById(IdRes.reset_button) }

    //确认按钮
    private val okButton: View by lazy { findViewById(IdRes.ok_button) }

    private val docRectificationHelper by lazy { DocRectificationHelper() }

    //bitmap的地址
    private var bitmapPath = ""

    /**
     * Corner points from the launching intent, or null if absent. They are passed to rectification
     * as prevPts and returned unchanged on confirm.
     */
    private val cachePoints by lazy {
        intent.getIntArrayExtra("document_camera_rect_result_key")
    }

    /**
     * 从自己的页面调过来还是从扫一扫跳转过来
     */
    private val fromSelf by lazy { intent?.getBooleanExtra(DOCUMENT_CAMERA_SELF, false) ?: true }

    /**
     * 回到界面更新数据
     */
    private fun finishWithResult() {
        // Result is set only while the cached document count is below the limit. For example, with
        // a limit of 20, a count of 19 returns the data and a count of 20 finishes with no
        // setResult call, so the caller gets RESULT_CANCELED.
        val maxSize = DocumentFileCacheManager.getInstance().getDocumentCount() < DocumentConstants.getMaxSize()
        if (maxSize) {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("document_camera_bitmap_result_key", bitmapPath)
            intent.putExtra("document_camera_rect_result_key", cachePoints)
            intent.putExtras(bundle)
            setResult(1004, intent)
        }
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdRes.reset_button -> {
                finish()
            }
            IdRes.ok_button -> {
                finishWithResult()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_document_camera_confirm)
        // Listeners are attached only at the end of this coroutine, after bitmapPath holds the
        // cache key.
        lifecycleScope.launch {
            //使用IO线程
            val documentData = withContext(Dispatchers.IO) {
                docRectificationHelper.createDetectData(BitmapUtils2.getBitmap(), prevPts = cachePoints)
            }
            bitmapPath = withContext(Dispatchers.IO) {
                //无论是谁采集的图，都需要存在本地
                BitmapDecoder.keyFor(documentData?.sourceBitmap)
            }

            // A self-launch shows the rectified image. Otherwise the untouched source is shown,
            // while the saved key always refers to the source bitmap.
            shutImage.setImageBitmap(if (fromSelf) {
                documentData?.rectifyBitmap
            } else {
                documentData?.sourceBitmap
            })

            //重拍的按钮
            resetButton.setOnClickListener(this@DocumentCameraConfirmActivity)

            okButton.setOnClickListener(this@DocumentCameraConfirmActivity)
        }

        // Touch feedback is bound at once, before the coroutine finishes, so the buttons react
        // visually even while clicks do nothing yet.
        TouchFeedbackUtils.bindTouchFeedback(0, resetButton, resetButton)
        TouchFeedbackUtils.bindTouchFeedback(0, okButton, okButton)

    }


}
