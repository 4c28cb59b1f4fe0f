/*
 * Lets the user crop a formula region using the DocumentClipActivity flow. It then stores the
 * original bitmap and anchors in FormulaDetectDataManager and asks FormulaViewModel for the LaTeX
 * result. Results come back through LiveData: an HTML url or a result bitmap is passed on over
 * EventBus, and an error code becomes a toast. The screen finishes when a formula_stop_crop event
 * arrives. onCreate registers that receiver and onDestroy removes it, so the two calls must stay
 * paired.
 */
package com.oplus.scanner.ui.document.mainpage.formula

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.clip.DocumentClipActivity
import event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import resources.R

class FormulaCropActivity : DocumentClipActivity() {

    private val viewModel: FormulaViewModel by lazy {
        ViewModelProvider(
            this,
            FormulaViewModel.ViewModelFactory(this.application)
        )[FormulaViewModel::class.java]
    }

    private val cropEndReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils2.logDebug(TAG, "eventReceiver crop end")
            // Dismisses the loading dialog that saveClipped showed, then closes the crop screen.
            setLoadingDialogShow(false)
            this@FormulaCropActivity.finish()
        }
    }

    override fun isAnchorsValid(
        correctViewAnchorArray: FloatArray,
        anchorArray: FloatArray?,
        bitmap: Bitmap,
    ): Boolean {
        // Every anchor set is accepted, so the base class never rejects a crop on this screen.
        return true
    }

    override fun getLoadingTextRes(): Int {
        return R.string.latex_doc_loading_title
    }

    override suspend fun saveClipped(
        originBitmap: Bitmap,
        anchorArray: IntArray,
        preClipBitmap: Bitmap,
    ) {
        // Both values are stored in the singleton before the request starts, so they are already
        // in place when the results arrive.
        FormulaDetectDataManager.instance.originalBitmap = originBitmap
        FormulaDetectDataManager.instance.defaultRect = anchorArray

        // The switch to Main is needed because showing the loading dialog touches the UI.
        withContext(Dispatchers.Main) {
            setLoadingDialogShow(true)
            viewModel.getLatexFromApi()
        }
    }

    override suspend fun preprocessBitmap(bitmap: Bitmap): Bitmap {
        return bitmap
    }

    private fun observeViewModel() {
        viewModel.htmlUrl.observe(this) { url ->
            LogUtils2.logDebug(TAG, "load url $url")
            // A null url is logged but never forwarded.
            if (url == null) return@observe
            EventBus.sendEvent("formula_load_url", Bundle().apply { putString("formula_url_key", url) })
        }
        viewModel.resultPicture.observe(this) { bitmap ->
            LogUtils2.logDebug(TAG, "load img ")
            // The bitmap goes through the singleton rather than the event, because the event is
            // sent with a null bundle.
            FormulaDetectDataManager.instance.processedBitmap = bitmap
            EventBus.sendEvent("formula_load_img", null)
        }

        viewModel.errorCode.observe(this) {
            LogUtils2.logDebug(TAG, "getLatexRequestErrorCode $it")
            // Codes 100 and 604 each get their own message. Every other code shows the generic
            // loading-failure text.
            when (it) {
                100 -> {
                    showErrorToast(R.string.latex_doc_error)
                }

                604 -> {
                    showErrorToast(R.string.latex_doc_network)
                }

                else -> {
                    showErrorToast(R.string.latex_doc_loading_fail)
                }
            }
        }
    }

    private fun showErrorToast(errorRes: Int) {
        // Hides the loading dialog first, so the spinner does not stay on screen behind the error
        // toast.
        setLoadingDialogShow(false)
        Toast.makeText(this, errorRes, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
        EventBus.registerReceiver("formula_stop_crop", cropEndReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregisterReceiver(cropEndReceiver)
    }

    companion object {
        private const val TAG = "FormulaCropActivity"
    }
}
