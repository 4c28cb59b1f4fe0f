/*
 * Shows a rename dialog for a scanned document and reports the outcome through onRenameResult as
 * (true, new name) or (false, null). show() builds and displays the AlertDialog, then initEditor
 * binds its input field. It attaches an InputFilter that rejects illegal filename characters or
 * emoji, and registers this class as the TextWatcher that enforces the character and byte limits.
 * The positive button runs onPositiveClick, which validates the trimmed text and may wait on the
 * optional asynchronous duplicateChecker before closeWithResult. closeWithResult clears the shared
 * dialog field, so only the first close triggers the callback.
 */
package com.oplus.docscanner.ui.document.scandoc.preview

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat

import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.oplus.docscanner.common.utils.DensityUtil
import com.oplus.docscanner.common.utils.EmojiUtils
import com.oplus.docscanner.common.utils.ResourceStrings
import com.oplus.docscanner.common.utils.getLayoutMode
import com.oplus.docscanner.common.utils.VersionUtils

import app.res.ViewIds
import app.log.DocScannerLog
import res.Ids
import res.Strings
import res.Styles

import dialog.DialogBuilder

import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

/**
 * 扫描文档重命名对话框（使用 COUI 风格）。
 */
class ScanDocumentRenameDialog(
    private val context: Context,
    private val currentTitle: String,
    private val onRenameResult: (Boolean, String?) -> Unit,
    private val duplicateChecker: ((String, (Boolean) -> Unit) -> Unit)?
) : TextWatcher {
    companion object {
        private const val TAG = "ScanDocumentRenameDialog"
    }

    /**
     * Null before show() and again after closeWithResult, which lets closeWithResult ignore
     * repeated or late calls.
     */
    private var dialog: AlertDialog? = null
    private var builder: DialogBuilder? = null
    private var inputView: COUIInputView? = null
    private var editText: EditText? = null
    /**
     * Wraps exeFilter so initEditor can append it to the EditText's existing filters.
     */
    private val inputFilter = InputFilter { src, start, end, spanned, dstart, dend ->
        exeFilter(src, start, end, spanned, dstart, dend)
    }
    /**
     * matches() requires the whole name to match, so any name containing a backslash, /, *, ?, <,
     * >, |, a dot or a double quote is invalid. For example, "a.b" is rejected and "scan" passes.
     */
    private val invalidCharPattern: Pattern = Pattern.compile(".*[\\\\/*?<>|.\"]+?.*")

    /**
     * 构建并显示重命名弹窗。
     */
    fun show() {
        dialog = buildDialog()
        // initEditor looks up views and buttons on the dialog, so it must run after buildDialog
        // has shown it.
        initEditor()
    }

    private fun buildDialog(): AlertDialog {
        val builder = DialogBuilder(context, Styles.dialogTheme)
        builder.setTitle(Strings.renameTitle)
        builder.setNegativeButton(
            Strings.cancelLabel
        ) { dialog, _ -> onNegativeClicked(dialog) }
        builder.setOnCancelListener { dialog -> onCancelled(dialog) }
        // The listener is null here because initEditor later sets its own click listener on the
        // button, which keeps the dialog open when validation or the duplicate check fails.
        builder.setPositiveButton(Strings.confirmLabel, null)
        builder.setWindowConfig(builder.resolveWindowConfig(builder.context))
        builder.setLayoutMode(getLayoutMode(builder.context, true))
        builder.setAdaptive(true)
        this.builder = builder
        return builder.showAnchored(null)
    }

    /**
     * 文件名过滤器：过滤非法字符或 emoji，并提示用户。
     */
    private fun exeFilter(
        src: CharSequence,
        start: Int,
        end: Int,
        spanned: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence {
        when {
            // Illegal characters are checked before emoji, so text with both shows notice 1.
            EmojiUtils.hasIllegalFilenameChar(src) -> {
                showNotice(1)
                // Returning the destination range being replaced cancels the edit and leaves the
                // field unchanged. If spanned is null, the insertion is accepted as is.
                return spanned?.subSequence(dstart, dend) ?: src
            }
            EmojiUtils.hasEmoji(src) -> {
                showNotice(2)
                return spanned?.subSequence(dstart, dend) ?: src
            }
            else -> return src
        }
    }

    private fun postAdjustLayout() {
        adjustDialogLayout()
    }

    private fun setLayoutWeight(view: View, weight: Float) {
        val params = view.layoutParams
        if (params is LinearLayout.LayoutParams) {
            params.weight = weight
        }
        // LinearLayoutCompat.LayoutParams does not extend LinearLayout.LayoutParams, so each type
        // needs its own check.
        if (params is LinearLayoutCompat.LayoutParams) {
            params.weight = weight
        }
        // Reassigning the params applies the changed weight to the view.
        view.layoutParams = params
    }

    private fun onNegativeClicked(dialog: DialogInterface) {
        closeWithResult(false, null)
    }

    private fun onCancelled(dialog: DialogInterface) {
        closeWithResult(false, null)
    }

    /**
     * The callers use types 1 for illegal characters, 2 for emoji, 3 for the length limit and 4
     * for a duplicate name.
     */
    private fun showNotice(type: Int) {
        val resources = context.resources ?: return
        val notice = ResourceStrings.getInvalidNameHint(type, resources)
        DocScannerLog.debug(TAG, "showNotice type=$type notice='$notice'")
        inputView?.post { inputView?.J(notice) }
    }

    /**
     * 让输入框获取焦点并显示键盘。
     */
    private fun focusEditText(editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        // ALWAYS_VISIBLE asks the system to show the keyboard when the dialog window gains focus.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

    /**
     * 设置确定按钮的可用状态。
     */
    private fun setPositiveEnabled(enabled: Boolean) {
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = enabled
    }

    /**
     * 延迟调整弹窗布局。
     */
    fun scheduleLayoutAdjust() {
        // Posting to the decor view runs the adjustment after the current layout pass has
        // finished.
        dialog?.window?.decorView?.post { postAdjustLayout() }
    }

    /**
     * 窗口高度小于 300dp 时按权重分配面板，并隐藏有消息时的附加视图。
     */
    private fun adjustDialogLayout() {
        val targetDialog = dialog
        if (targetDialog == null || !targetDialog.isShowing || targetDialog.window == null) {
            return
        }

        val windowHeight = if (VersionUtils.isEnabled()) {
            // If the window manager is missing, the height is 0, which is under 300 dp and selects
            // the compact branch.
            targetDialog.window?.windowManager?.currentWindowMetrics?.bounds?.height() ?: 0
        } else {
            targetDialog.window?.windowManager?.defaultDisplay?.height ?: 0
        }

        val actualHeight = DensityUtil.pxToDp(targetDialog.context, windowHeight)
        val message = targetDialog.findViewById<TextView>(android.R.id.message)
        val hasMessage = message != null && !TextUtils.isEmpty(message.text)

        // Below 300 dp (for example 266 dp), the panel and content get weight 1.0 and share the
        // height. At 300 dp or more the weights reset to 0.0.
        if (actualHeight < 300) {
            targetDialog.findViewById<View>(ViewIds.resizablePanel)?.let { setLayoutWeight(it, 1.0f) }
            targetDialog.findViewById<View>(ViewIds.resizableContent)?.let { setLayoutWeight(it, 1.0f) }
            if (hasMessage) {
                targetDialog.findViewById<View>(ViewIds.collapsibleView)?.visibility = View.GONE
            }
        } else {
            targetDialog.findViewById<View>(ViewIds.resizablePanel)?.let { setLayoutWeight(it, 0.0f) }
            targetDialog.findViewById<View>(ViewIds.resizableContent)?.let { setLayoutWeight(it, 0.0f) }
            if (hasMessage) {
                targetDialog.findViewById<View>(ViewIds.collapsibleView)?.visibility = View.VISIBLE
            }
        }
    }

    private fun closeWithResult(isSuccess: Boolean, newTitle: String?) {
        if (dialog == null) {
            return
        }

        // The keyboard is hidden before dismiss, while the EditText still has a valid window
        // token.
        editText?.let { hideKeyboard(it) }
        onRenameResult(isSuccess, newTitle)
        dialog?.dismiss()
        // Clearing the field makes later cancel or duplicate-check replies return early, so
        // onRenameResult fires at most once.
        dialog = null
    }

    private fun onPositiveClick() {
        val inputValue = getInputText()
        // Empty or invalid input is ignored without a notice, and the dialog stays open.
        if (!TextUtils.isEmpty(inputValue) && !isInvalidName(inputValue)) {
            if (inputValue == currentTitle) {
                closeWithResult(false, null)
                return
            }

            duplicateChecker?.let { checker ->
                setPositiveEnabled(false)
                checker(inputValue) { isDuplicate ->
                    DocScannerLog.debug(
                        TAG,
                        "clickPositive(async) duplicate=$isDuplicate input='${inputValue}'"
                    )
                    if (isDuplicate) {
                        showNotice(4)
                        setPositiveEnabled(true)
                    } else {
                        closeWithResult(true, inputValue)
                    }
                }
            } ?: closeWithResult(true, inputValue)
        }
    }

    private fun getInputText(): String {
        // Surrounding spaces are dropped, so "  Report " is compared and saved as "Report".
        return editText?.text?.toString()?.trim().orEmpty()
    }

    fun isInvalidName(name: String): Boolean {
        // These two names are rejected explicitly, although the pattern check below also matches
        // them.
        return if (name == "." || name == "..") {
            true
        } else {
            getInvalidCharPattern().matcher(name).matches()
        }
    }

    private fun getInvalidCharPattern(): Pattern = invalidCharPattern

    fun getMaxCharCount(): Int = 50

    fun getMaxByteLength(): Int = 255

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // count > 0 means text was inserted. The delete below re-enters with count 0, so
        // enforcement does not loop.
        if (count > 0) {
            val charLength = s.toString().length
            val byteLength = s.toString().toByteArray(StandardCharsets.UTF_8).size
            DocScannerLog.debug(TAG, "onTextChanged charLen = $charLength, bytesLen = $byteLength")
            enforceLimit(charLength, byteLength, currentTitle.length) {
                val textLength = editText?.text?.length ?: 0
                // For a 3-character paste at start 50 with before 0, this deletes 50..53 and
                // removes the paste. When replacing 1 character with 3, it deletes
                // start+1..start+3.
                if (start + count <= textLength && count >= before) {
                    editText?.text?.delete(before + start, start + count)
                }
            }
        }
        // Whitespace-only text enables the button, but onPositiveClick then sees an empty trimmed
        // string and does nothing.
        setPositiveEnabled(s.isNotEmpty())
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * 处理字符长度与字节长度限制。
     */
    private fun enforceLimit(
        charLength: Int,
        byteLength: Int,
        currentTitleLength: Int,
        onExceedDeletion: () -> Unit
    ) {
        // The character limit applies only when the original title has at most 50 characters, and
        // the 255-byte UTF-8 limit only when it has at least 50. At exactly 50, both limits apply.
        val charLimitExceeded =
            currentTitleLength <= getMaxCharCount() && charLength > getMaxCharCount()
        val byteLimitExceeded =
            currentTitleLength >= getMaxCharCount() && byteLength > getMaxByteLength()
        if (charLimitExceeded || byteLimitExceeded) {
            onExceedDeletion()
            showNotice(3)
        }
    }

    @Suppress("SameParameterValue")
    fun addInputFilter(editText: EditText, filter: InputFilter) {
        // Appends to the existing filters instead of replacing them.
        editText.filters = editText.filters + arrayOf(filter)
    }

    @Suppress("SameParameterValue")
    private fun hideKeyboard(editText: EditText) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    private fun fillCurrentTitle() {
        editText?.setText(currentTitle)
        editText?.selectAll()
    }

    /**
     * 绑定输入框并初始化输入限制与监听。
     */
    private fun initEditor() {
        inputView = dialog?.findViewById<COUIInputView>(Ids.renameInput)
        editText = inputView?.editText
        editText?.let {
            focusEditText(it)
            addInputFilter(it, inputFilter)
            it.addTextChangedListener(this)
        }
        inputView?.setMaxCount(getMaxCharCount())
        // The first override moves the cursor to the end of the text.
        inputView?.editText?.j(object : COUIEditText.i_2 {
            override fun a(state: Boolean) {
                inputView?.editText?.setSelection(inputView?.editText?.length()!!)
            }

            override fun b(errorState: Boolean) {
                DocScannerLog.debug(TAG, "onErrorStateChanged errorState = $errorState")
            }
        })
        // Setting this listener directly on the shown button means the default auto-dismiss does
        // not run, so onPositiveClick decides when to close.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            onPositiveClick()
        }
        scheduleLayoutAdjust()
        editText?.setHint(Strings.renameHint)
        editText?.ellipsize = TextUtils.TruncateAt.END
        // The title is filled last, after the filter and watcher are attached, so it passes
        // through them and sets the positive button's enabled state.
        fillCurrentTitle()
    }
}
