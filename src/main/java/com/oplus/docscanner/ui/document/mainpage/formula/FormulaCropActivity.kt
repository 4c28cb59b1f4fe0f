/*
 * Lets the user crop one image for formula recognition and reports the outcome to other screens
 * through EventBus. After the crop, saveResult stores the bitmap and indices in the shared
 * FormulaDetectDataManager, shows the loading dialog and asks the view model to load the detected
 * bitmap. onCreate observes the view model's URL, picture and error streams. The screen closes
 * only when the stop-crop broadcast arrives, and that broadcast also hides the dialog.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.oplus.docscanner.ui.document.clip.SingleImageClipActivity
import eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import res.StringResources

/**
 * 公式裁剪页面
 */
class FormulaCropActivity : SingleImageClipActivity() {
    override fun getLoadingTitleRes(): Int {
        return StringResources.doc_formula_request_to_server
    }

    /**
     * Created lazily, so the view model is first built when onCreate starts observing it.
     */
    private val viewModel: FormulaViewModel by lazy {
        ViewModelProvider(
            this,
            FormulaViewModel.ViewModelFactory(application)
        )[FormulaViewModel::class.java]
    }

    private fun observeViewModel() {
        viewModel.htmlUrl.observe(this) {
            DocScannerLog.debug(TAG, "load url $it")
            // A null URL is logged but not forwarded.
            if (it == null) return@observe
            EventBus.openUrl(it)
        }
        viewModel.resultPicture.observe(this) {
            DocScannerLog.debug(TAG, "load img ")
            // The picture is stored in the shared manager before the load event is sent, so
            // receivers of that event can read it there.
            FormulaDetectDataManager.getInstance().resultBitmap = it
            EventBus.loadFormulaImg()
        }
        viewModel.errorCode.observe(this) {
            DocScannerLog.debug(TAG, "getLatexRequestErrorCode $it")
            // Code 100 shows the timeout text and 604 shows the no-memory text. Any other code
            // shows the server error text. Every case also hides the loading dialog.
            when (it) {
                100 -> {
                    showErrorMessage(StringResources.doc_formula_error_timeout)
                }
                604 -> {
                    showErrorMessage(StringResources.doc_formula_error_no_memory)
                }
                else -> {
                    showErrorMessage(StringResources.doc_formula_error_server)
                }
            }
        }
    }

    private val cropEndReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            DocScannerLog.debug(TAG, "eventReceiver crop end")
            setLoadingDialogShow(false)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        // Removed again in onDestroy, so the receiver does not outlive the activity.
        EventBus.registerFormulaStopCrop(cropEndReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.removeReceiver(cropEndReceiver)
    }

    override suspend fun saveResult(
        bitmap: Bitmap?,
        rotate: IntArray,
        resultBitmap: Bitmap,
        pdType: Int
    ) {
        FormulaDetectDataManager.getInstance().let {
            it.sourceBitmap = bitmap
            // The rotate array is stored as the detected indices.
            it.detectedIndices = rotate
        }
        // The dialog and the view model call run on the main thread, whatever dispatcher
        // saveResult was called on.
        withContext(Dispatchers.Main) {
            setLoadingDialogShow(true)
            viewModel.loadDetectedBitmap()
        }
    }

    private fun showErrorMessage(errStringId: Int) {
        setLoadingDialogShow(false)
        Toast.makeText(this, errStringId, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the input unchanged, so this screen applies no correction.
     */
    override suspend fun correctImage(bitmap: Bitmap): Bitmap {
        return bitmap
    }

    companion object {
        private const val TAG = "FormulaCropActivity"
    }
}
