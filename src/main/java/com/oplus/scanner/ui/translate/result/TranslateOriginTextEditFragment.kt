package com.oplus.scanner.ui.translate.result

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import util.KeyboardUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.ui.translate.TranslateLayoutIds
import com.oplus.scanner.ui.translate.TranslateViewIds
import res.ids.StringIds

/**
 * Fragment for editing the original OCR text before translation.
 * Implemented as a bottom sheet panel.
 */
class TranslateOriginTextEditFragment : COUIPanelFragment() {
    private var ocrResultEditListener: OcrResultEditListener? = null
    private var originText: String = ""
    private var inputBox: EditText? = null

    /**
     * Sets the initial text and callback listener for the editor.
     * @param originalText The OCR recognized text to be edited.
     * @param listener Callback for edit actions (save/cancel).
     */
    fun setEditData(
        originalText: String,
        listener: OcrResultEditListener?,
    ) {
        // This must be called before the panel shows, because onShow() reads originText.
        originText = originalText
        ocrResultEditListener = listener
    }

    /**
     * Creates and configures the edit panel layout including:
     * - Input box for text editing
     * - Toolbar with confirm/cancel menu items
     * - Hiding the drag view unless the screen counts as a small window
     */
    @SuppressLint("InflateParams")
    override fun initView(view: View?) {
        // The view is inflated without a parent and attached to contentView at the end. With no
        // activity, editView stays null and nothing is added.
        val editView = activity?.let { activityNonNull ->
            LayoutInflater.from(activityNonNull).inflate(TranslateLayoutIds.originTextEditPanel, null, false)
        }
        inputBox = editView?.findViewById(TranslateViewIds.inputBox)

        updateDragViewVisibility()
        setupToolbar(editView)
        setupKeyListener()
        (contentView as? ViewGroup)?.addView(editView)
    }

    private fun updateDragViewVisibility() {
        getActivity()?.applicationContext?.let { app ->
            if (!ScreenUtils.isSmallWindow(app)) {
                // INVISIBLE hides the drag handle but keeps its layout space.
                getDragView().visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Configures the toolbar title and its confirm/cancel menu items.
     */
    private fun setupToolbar(editView: View?) {
        val actionBar = editView?.findViewById<COUIToolbar>(TranslateViewIds.toolbar)
        actionBar?.apply {
            title = context.getString(StringIds.editOriginTextTitle)
            setIsTitleCenterStyle(true)
            menu.findItem(TranslateViewIds.menuCancel).apply {
                setOnMenuItemClickListener {
                    // The keyboard is hidden before the panel changes, and the listener is told
                    // last.
                    KeyboardUtils.hideKeyboard(activity?.window?.decorView)
                    closeEditor()
                    ocrResultEditListener?.onCancel()
                    true
                }
            }
            menu.findItem(TranslateViewIds.menuConfirm).apply {
                setOnMenuItemClickListener {
                    KeyboardUtils.hideKeyboard(activity?.window?.decorView)
                    closeEditor()
                    ocrResultEditListener?.onEdited(inputBox?.text.toString())
                    // After the edited text is handed on, the edit is reported through DI.translate.
                    DI.translate.editTextAndTranslate()
                    true
                }
            }
        }
    }

    /**
     * Handles back button press - returns to the first panel when the button is released.
     */
    private fun setupKeyListener() {
        // Acting only on ACTION_UP makes one back press trigger a single panel switch.
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                (parentFragment as? COUIBottomSheetDialogFragment)?.backToFirstPanel()
            }
            // Returning false leaves the key event unconsumed, so the dialog's default back
            // handling still runs.
            false
        }
    }

    /**
     * Closes the editor panel with smart dismissal logic:
     * - If text is empty: dismiss whole dialog
     * - If has text: go back to the first panel
     */
    private fun closeEditor() {
        // If the panel is not hosted in a COUIBottomSheetDialogFragment, closing does nothing.
        val parentDialog = parentFragment as? COUIBottomSheetDialogFragment ?: return
        // Confirming or cancelling with empty text closes the whole dialog instead of returning to
        // the compare panel.
        if (TextUtils.isEmpty(inputBox?.text.toString())) {
            parentDialog.dismiss()
        } else {
            parentDialog.backToFirstPanel()
        }
    }

    override fun onShow(show: Boolean?) {
        super.onShow(show)
        // The text is reset every time the panel shows, so edits left from an earlier opening are
        // discarded.
        inputBox?.setText(originText)
    }

    /**
     * Callback interface for OCR text editing actions.
     */
    interface OcrResultEditListener {
        /**
         * Called when text edit is confirmed.
         * @param editedText The final edited text to be translated.
         */
        fun onEdited(editedText: String)

        /**
         * Called when edit is cancelled.
         */
        fun onCancel()
    }
}
