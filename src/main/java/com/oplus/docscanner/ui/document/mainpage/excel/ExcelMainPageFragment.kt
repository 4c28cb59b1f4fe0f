/*
 * Drives the excel capture page. onCreate creates an ExcelProcessorImpl. Each selected or captured
 * bitmap goes to that processor on a background dispatcher, which saves it and returns a corner
 * rectangle. The saved file and rectangle are then handed to ExcelClipActivity for a result. The
 * shutter flag is cleared while this runs and set back afterwards. onDestroy releases the
 * processor in a scope of its own.
 */
package com.oplus.docscanner.ui.document.mainpage.excel

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import com.oplus.docscanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import pagestate.DocumentEventTracker
import resources.R
import processor.ExcelProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class ExcelMainPageFragment : CommonDocumentMainPageFragment(),
    ViewTreeObserver.OnWindowAttachListener {

    companion object {
    }

    private var processor: ExcelProcessor? = null

    override fun getTipsResId(): Int = R.string.excel_tips

    override fun getModeNameResId(): Int = R.string.excel_mode

    override fun onPageResumed() {
        DocumentEventTracker.trackEvent(128)
    }

    override fun onDataChanged() {
        refreshPageState(false)
        super.onDataChanged()
    }

    /**
     * A null bitmap does nothing. Otherwise the waiting-shutter flag stays false until one of the
     * two exits below sets it back to true and refreshes the shutter button.
     */
    override fun onSelectedOrTakePhoto(bitmap: Bitmap?, isFromCamera: Boolean, uri: Uri?) {
        bitmap?.let {
            setWaitingShutterFlag(false)
            lifecycleScope.launch(Dispatchers.Default) {
                // With no activity, the fragment is detached and no intent can be built, so the
                // shutter state is restored and the work stops.
                if (activity == null) {
                    setWaitingShutterFlag(true)
                    updateShutterButtonState(false)
                    return@launch
                }
                // These points are handed to edge detection as its starting corners.
                val inputImage = getPointsFromBitmap(it)
                var fileAndRect: Pair<File?, IntArray?>? = null
                // Without edge detection, the processor returns the full image bounds as the
                // rectangle.
                if (isSupportEdgeDetection()) {
                    fileAndRect = processor?.processExcel(it, inputImage)
                } else {
                    fileAndRect = processor?.processDefaultExcel(it)
                }
                val imageFile = fileAndRect?.first
                val rect = fileAndRect?.second
                // If either the saved file or the rectangle is null, nothing is launched and only
                // the shutter state is reset.
                if (imageFile != null && rect != null) {
                    // The intent is built and the activity started on the main thread.
                    withContext(Dispatchers.Main) {
                        val intent = Intent(activity, ExcelClipActivity::class.java).apply {
                            putExtra("clip_save_temp", true)
                            putExtra("clip_image_path", imageFile.path)
                            putExtra("clip_rect_array", rect)
                            putExtra("clear_task_on_exit", false)
                            putExtra("request_package_name", getRequestPackageName())
                            putExtra(
                                "is_document_edit_for_result",
                                isRequestValvoNoInner()
                            )
                        }
                        startActivityForResult(intent, 1006)
                    }
                }
                setWaitingShutterFlag(true)
                updateShutterButtonState(false)
            }

        }
    }

    override fun getTabCount(): Int {
        return 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        processor = ExcelProcessorImpl()
    }

    /**
     * The processor is copied to a local so the new coroutine releases that instance. A fresh
     * scope is used because lifecycleScope is cancelled once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        val currentProcessor = processor
        CoroutineScope(Dispatchers.Default).launch {
            currentProcessor?.release()
        }
    }
}
