/*
 * Runs the Excel capture page. It takes a captured or picked bitmap and runs the injected
 * processor on it with rectify points from the base fragment. When the processor returns both a
 * file and a rectangle, it opens ExcelClipActivity with them. The shutter is disabled during
 * processing and re-enabled on every path that starts it. The processor is released on destroy in
 * a scope not tied to the fragment.
 */
package com.oplus.scanner.ui.document.mainpage.excel

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import injection.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import processor.ExcelProcessor
import res.StringRes
import statistics.ScanTracker
import tracking.Tracker

class ExcelMainPageFragment : CommonDocumentMainPageFragment(),
    ViewTreeObserver.OnWindowAttachListener {

    companion object

    /**
     * Filled by injection. While it is null, process yields nothing and no clip screen opens.
     */
    @field:Inject
    var excelProcessor: ExcelProcessor? = null
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Tracker.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A fresh scope is used because the fragment's own scopes are cancelled at destroy, which
        // would stop release from running.
        CoroutineScope(Dispatchers.Default).launch {
            excelProcessor?.release()
        }
    }

    override fun trackPageShow() {
        ScanTracker.trackModeShow(128)
    }

    override fun getTitleRes(): Int {
        return StringRes.excel_mode_title
    }

    override fun getSubtitleRes(): Int {
        return StringRes.excel_mode_title
    }

    override fun getPageType(): Int {
        return 1
    }

    override fun onSelectedOrTakePhoto(bitmap: Bitmap?, fromCamera: Boolean, uri: Uri?) {
        // A null bitmap returns before the shutter is disabled, so the shutter state stays
        // unchanged.
        if (bitmap == null) {
            return
        }
        setShutterEnabled(false)
        lifecycleScope.launch(Dispatchers.Default) {
            // A null context means the fragment is detached, so no processing or navigation is
            // attempted.
            if (context == null) {
                setShutterEnabled(true)
                showShutAndAutoCancel(false)
                return@launch
            }
            val rectifyPoints = getRectifyPoints(bitmap)
            // The result pairs a saved file (first) with rectangle points (second). Both must be
            // non-null to continue.
            val result = excelProcessor?.process(bitmap, rectifyPoints)
            val filePath = result?.first
            val rectPoints = result?.second
            if (filePath != null && rectPoints != null) {
                // Starting an activity has to happen on the main thread.
                withContext(Dispatchers.Main) {
                    Intent(context, ExcelClipActivity::class.java).apply {
                        putExtra("clip_save_temp", true)
                        putExtra("clip_image_path", filePath.path)
                        putExtra("clip_rect_array", rectPoints)
                        putExtra("clear_task_on_exit", false)
                        putExtra("request_package_name", requestPackageName)
                        putExtra(
                            "is_document_edit_for_result", isRequestValvoNo()
                        )
                        // Request code 1006 identifies this clip screen's result when it comes
                        // back.
                        startActivityForResult(this, 1006)
                    }
                }
            }
            // Reached whether or not a file was produced, so a failed process still restores the
            // shutter.
            setShutterEnabled(true)
            showShutAndAutoCancel(false)
        }
    }

    override fun resetCapture() {
        // Hides the sub function before the base class resets the capture.
        showSubFun(false)
        super.resetCapture()
    }
}
