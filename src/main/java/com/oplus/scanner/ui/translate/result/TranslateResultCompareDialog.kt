/*
 * Shows OCR source text next to its translation in a bottom sheet, and lets the user edit the
 * source and translate it again. This object listens to both panels: the compare panel's menu
 * calls onConfirm and onClose, and the edit panel calls onEdited and onCancel. resultText and
 * subResultText hold the current pair, and each change is pushed to compareFragment through
 * setOcrResult. A new translation runs on WorkExecutor, and its outcome comes back through
 * WeakTranslateCallback, which changes dialog state only on the main thread.
 */
package com.oplus.scanner.ui.translate.result

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.main.CarApplication
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.ui.translate.TranslateData
import com.oplus.scanner.unit.translate.engine.translate.TextTranslateCallback2
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager
import res.ids.StringIds
import java.lang.ref.WeakReference

/**
 * Dialog for displaying and comparing OCR recognition result with translation result.
 */
class TranslateResultCompareDialog(
    private val activity: AppCompatActivity,
    private val translateData: TranslateData,
) : TranslateResultCompareFragment.OnMenuSelectedListener, TranslateOriginTextEditFragment.OcrResultEditListener {
    /**
     * A null source or translation starts out as an empty string.
     */
    private var resultText = translateData.srcString.orEmpty()
    private var subResultText = translateData.translateString.orEmpty()
    /**
     * Lazy creation keeps one compare panel for show and every later callback, and it registers
     * this dialog as its menu listener once.
     */
    private val compareFragment: TranslateResultCompareFragment by lazy {
        TranslateResultCompareFragment().apply {
            setOnMenuSelected(this@TranslateResultCompareDialog)
        }
    }

    /**
     * The same editor instance is reused each time onConfirm opens it, and setEditData refreshes
     * its text before it is shown again.
     */
    private val originTextEditFragment: TranslateOriginTextEditFragment by lazy {
        TranslateOriginTextEditFragment()
    }

    private val bottomSheetFragment: ResultBottomSheetDialog by lazy {
        ResultBottomSheetDialog()
    }

    /**
     * Build and show the dialog.
     */
    fun show() {
        // The main panel and its text are set before show, so the sheet opens with the pair
        // already in place.
        bottomSheetFragment.apply {
            setMainPanelFragment(compareFragment)
            compareFragment.setOcrResult(resultText, subResultText)
            setIsShowInMaxHeight(true)
            show(this@TranslateResultCompareDialog.activity.supportFragmentManager, "TranslateResultAlert")
        }
    }

    /**
     * Menu selection - edit original recognized text and re-translate.
     */
    override fun onConfirm() {
        // The editor starts from the current resultText, so after an earlier edit it shows the
        // edited text, not translateData.srcString.
        originTextEditFragment.setEditData(resultText, this)
        bottomSheetFragment.replacePanelFragment(originTextEditFragment)
    }

    /**
     * Callback when user modifies recognized text in edit panel.
     * Re-runs translation when text changes.
     * @param editedText Modified OCR text.
     */
    override fun onEdited(editedText: String) {
        // Confirming unchanged text starts no new translation and leaves the old translation on
        // screen.
        if (editedText == resultText) {
            return
        }
        resultText = editedText
        // The translation is cleared to "" while the new one is pending, so an old translation
        // never sits next to new source text.
        compareFragment.setOcrResult(resultText, "")
        // The callback holds the dialog weakly, so a pending translation does not keep it alive.
        WorkExecutor.execute {
            TranslateManager.getInstance().translateText(
                editedText,
                WeakTranslateCallback(WeakReference(this)),
            )
        }
    }

    /**
     * Dismisses the dialog and starts the scanner once it is gone.
     */
    override fun onClose() {
        // The listener is set before dismiss so the camera starts only after the sheet is gone. If
        // the sheet has no dialog, no listener is set and the camera does not start.
        bottomSheetFragment.dialog?.setOnDismissListener {
            Scanner.startCamera(activity, newTask = false)
        }
        bottomSheetFragment.dismiss()
    }

    /**
     * Cancelling returns to the compare panel and leaves both texts as they were.
     */
    override fun onCancel() {
        bottomSheetFragment.backToFirstPanel()
    }

    /**
     * Weak referenced translation callback to prevent memory leaks
     * onTranslateResult:
     *  Translation is successful
     * onTranslateError:
     *  Translation failed
     * @param weakActivity
     */
    class WeakTranslateCallback(
        private val weakActivity: WeakReference<TranslateResultCompareDialog>,
    ) : TextTranslateCallback2 {
        override fun onResult(translateResult: String) {
            LogUtils2.logDebug(TAG, "TranslateCallback onTranslateResult")
            // If the dialog has already been collected, the result is dropped.
            val context = weakActivity.get() ?: return
            ThreadUtils.postToMain {
                context.subResultText = translateResult
                context.compareFragment.setOcrResult(context.resultText, context.subResultText)
            }
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            LogUtils2.logError(TAG, "TranslateCallback onTranslateError, errorCode=$errorCode errorMsg=$errorMsg")
            val errorDialog = weakActivity.get() ?: return
            // Each known error code maps to its own message: NO_NETWORK shows errorNoNetwork, and
            // any code not listed falls back to errorTranslateFailed. After an edit the
            // translation text stays "".
            val errorMessage = when (errorCode) {
                Constants.TranslateResultCode.NO_NETWORK.code -> {
                    StringIds.errorNoNetwork
                }
                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code -> {
                    StringIds.errorNetwork
                }

                Constants.TranslateResultCode.OFFLINE_PACKAGE_NOT_EXIST.code -> {
                    StringIds.errorOfflinePackageMissing
                }

                Constants.TranslateResultCode.PARAMS_ERROR.code -> {
                    StringIds.errorParams
                }

                else -> {
                    StringIds.errorTranslateFailed
                }
            }
            ThreadUtils.postToMain {
                // The toast uses the application context, so it does not depend on the dialog's
                // activity still being alive.
                Toast.makeText(CarApplication.instance.application, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "TranslateResultAlert"
    }
}
