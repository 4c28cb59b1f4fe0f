/*
 * Shows OCR source text and its translation in a bottom sheet and handles its menu actions:
 * retake, copy, edit and save. setOcrResult stores both strings, and show builds the dialog the
 * first time, then pushes the strings into the views. Edit hides the sheet and passes originText
 * to TranslateEditAlert, which later calls translateText or onCancel. translateText shows the
 * sheet again and starts the ScanEngine translator; the listener hands the first translation to
 * RefreshTask on the main thread. close clears panelDialog so the next show builds a new dialog,
 * while a dismissal only drops the listener and the activity reference.
 */
package com.coloros.ocrscanner.translator

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.coloros.ocrscanner.R
import com.oplus.scanner.common.utils.ApplicationHolder
import com.oplus.scanner.ui.main.CameraActivity
import com.coloros.ocrscanner.utils.AppUtils
import com.coloros.ocrscanner.utils.CommonUtils
import com.coloros.ocrscanner.utils.DeviceUtils
import com.coloros.ocrscanner.utils.DisplayUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.coloros.translate.engine.ITranslateListener
import com.coloros.translate.engine.info.TranslateResult
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.IgnoreWindowInsetsFrameLayout
import com.garberex.appcompat.panel.c_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.coloros.ocrservice.OcrResult
import java.lang.ref.WeakReference
import scanengine.ScanEngine

/**
 * Bottom sheet showing the OCR text and its translation. It is also the menu listener and the
 * callback for TranslateEditAlert (translateText, onCancel).
 */
class TranslateResultAlert : COUINavigationView.f_2, TranslateCallback {

    /**
     * Built on the first show and set to null only by close; while it is non-null, show reuses it
     * without rebuilding.
     */
    private var panelDialog: c_2? = null
    /**
     * Handed to the translator as its callback; created in show and set to null again when the
     * dialog is dismissed.
     */
    private var translateListener: TranslateListener? = null
    private val mTranslateEditAlert: TranslateEditAlert by lazy { TranslateEditAlert() }
    /**
     * Holds the newest translation and refreshes the views; close removes any queued run of it.
     */
    private val task: RefreshTask by lazy { RefreshTask() }
    private var ocrContentView: TextView? = null
    private var translateContentView: TextView? = null
    private var expandIcon: ImageView? = null
    /**
     * Set only while it is null, so the first activity passed to show is kept until a dismissal
     * clears it.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * False while the OCR text is clamped to MAX_COLLAPSED_LINES and true while it is shown in
     * full; updateExpandState resets it to false.
     */
    private var collapsed = false
    private var originText: String = ""
    private var translateText: String = ""

    /**
     * Called by TranslateEditAlert when editing is abandoned, so it brings back the sheet hidden
     * by the edit action.
     */
    override fun onCancel() {
        panelDialog?.show()
    }

    /**
     * Returns false on every path, including the handled items.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val context = panelDialog?.context
        when (item.itemId) {
            R.id.menu_translate_remake -> {
                // Statistics codes "1" to "4" name the retake, copy, edit and save items in that
                // order.
                reportClick("1")
                val intent = Intent(context, CameraActivity::class.java)
                // With CLEAR_TOP and SINGLE_TOP, an existing CameraActivity is brought to the
                // front and the activities above it finish, instead of a new camera screen being
                // stacked.
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context?.startActivity(intent)
            }
            R.id.menu_translate_copy -> {
                reportClick("2")
                val clipboardManager =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                try {
                    // Copies the translation only, not the OCR text, with no clip label.
                    val clipData = ClipData.newPlainText(null, translateText)
                    clipboardManager.setPrimaryClip(clipData)
                    ToastUtils.show(context, R.string.toast_translate_copy)
                } catch (error: Throwable) {
                    LogUtils.debug(TAG, "translate copy error=$error")
                }
            }
            R.id.menu_translate_edit -> {
                reportClick("3")
                // If the activity is already gone, nothing is hidden and the method returns false.
                activityRef?.get()?.let {
                    // The dialog is hidden, not dismissed, so its views and listeners survive
                    // until TranslateEditAlert calls back.
                    panelDialog?.hide()
                    mTranslateEditAlert.show(it, originText, this)
                } ?: return false
            }
            R.id.menu_translate_save -> {
                reportClick("4")
                AppUtils.saveText(activityRef?.get(), translateText)
            }
            else -> return false
        }
        return false
    }

    /**
     * Sends the check_result_click event with the given code under the key "type".
     */
    private fun reportClick(reportValue: String) {
        StatisticsUtils.onEvent(
            panelDialog?.context,
            "check_result_click",
            HashMap<String, String>().apply {
                put("type", reportValue)
            })
    }

    override fun translateText(text: String) {
        // Blank input such as "  " closes the sheet instead of starting a translation.
        if (text.trim().isEmpty()) {
            close()
            return
        }

        panelDialog?.show()
        // The edited source is stored before the request, so the refresh on the result shows it
        // next to the new translation; until then the old translation stays.
        originText = text
        ScanEngine.instance.translator.translate(text, translateListener)
    }

    /**
     * Joins the non-empty regions with newlines, e.g. contents "a", "", "b" give "a\nb". The same
     * rule applies to translatedContent for the translation.
     */
    fun setOcrResult(result: OcrResult) {
        val origin = StringBuilder()
        val translation = StringBuilder()
        // Regions whose content is null or empty are skipped without adding a separator, so no
        // blank lines appear.
        for (index in 0 until result.regions.size) {
            val region = result.regions[index]

            if (!region.content.isNullOrEmpty()) {
                if (origin.isNotEmpty()) {
                    origin.append('\n')
                }
                origin.append(region.content)
            }

            if (!region.translatedContent.isNullOrEmpty()) {
                if (translation.isNotEmpty()) {
                    translation.append('\n')
                }
                translation.append(region.translatedContent)
            }
        }

        // Only the fields change here; the views pick up these strings on the next show.
        originText = origin.toString()
        translateText = translation.toString()
    }

    fun show(context: Activity) {
        if (activityRef == null) {
            activityRef = WeakReference(context)
        }

        // The new layout is attached only on the call that builds the dialog; later calls keep
        // using the views found on that first call.
        val contentLayout =
            LayoutInflater.from(context).inflate(R.layout.alert_translate_result, null, false)

        if (panelDialog == null) {
            val dialog = c_2(context, R.style.DefaultBottomSheetDialog_Old)
            val behavior = dialog.behavior
            if (behavior is COUIBottomSheetBehavior<*>) {
                behavior.M(true)
            }
            panelDialog = dialog
            // 初始化dialog
            dialog.setContentView(contentLayout)

            // 初始化 toolbar
            val toolbar = contentLayout.findViewById<COUIToolbar>(R.id.toolbar_trans_result)
            setupToolbar(toolbar)

            ocrContentView = contentLayout.findViewById(R.id.tv_ocr_content)
            translateContentView = contentLayout.findViewById(R.id.tv_translate_content)
            expandIcon = contentLayout.findViewById<ImageView?>(R.id.iv_expand)?.apply {
                setOnClickListener { onExpandClicked(it) }
            }

            // On small screens Y1 gets half the screen height (2400 px gives 1200) and I1 the full
            // height, and the bottom menu is attached each time the dialog shows.
            if (DeviceUtils.DisplayHelper.isSmallScreen(context)) {
                panelDialog?.w1(true)
                panelDialog?.Y1(DisplayUtils.getScreenHeight() / 2)
                panelDialog?.c2(false)
                panelDialog?.I1(DisplayUtils.getScreenHeight())
                panelDialog?.G1(true)
                panelDialog?.setOnShowListener { onDialogShow(contentLayout, context, it) }
            } else {
                // 隐藏拖拽条，使用固定宽度
                panelDialog?.apply {
                    this.E0()?.dragView?.visibility = View.INVISIBLE
                    this.f2(
                        context.resources.getDimensionPixelSize(R.dimen.alert_width_w640)
                    )
                    // alertWidth is a Float dimension and is truncated here, e.g. 572.8 becomes
                    // 572.
                    this.I1(alertWidth.toInt())
                }
                val navigationView =
                    contentLayout.findViewById<COUINavigationView>(R.id.navigation_view)
                // On larger screens the navigation view inside the content layout serves as the
                // menu, so onDialogShow is not registered.
                setupNavigation(navigationView)
            }

            // Registered in both branches, so any dismissal clears the listener and the activity
            // reference.
            panelDialog?.setOnDismissListener { onDialogDismiss(it) }
        }

        // Created again here because a dismissal sets it to null.
        if (translateListener == null) {
            translateListener = TranslateListener()
        }

        // Called with async false, so the expand state is measured again after layout.
        updateTexts(originText, translateText)
        panelDialog?.show()
    }

    /**
     * Switches between two lines and unlimited lines, then flips collapsed to match.
     */
    private fun onExpandClicked(view: View) {
        if (collapsed) {
            ocrContentView?.maxLines = MAX_COLLAPSED_LINES
            expandIcon?.setImageResource(R.drawable.ic_expand)
        } else {
            ocrContentView?.maxLines = Int.MAX_VALUE
            expandIcon?.setImageResource(R.drawable.ic_collpase)
        }
        collapsed = !collapsed
    }

    private fun onDialogShow(
        contentLayout: View,
        context: Activity,
        dialogInterface: DialogInterface
    ) {
        // [导边沉浸式] - 1. 为 Dialog 设置底部边距，规避 Navigation Bar 遮挡问题.
        val rootWindowInsets = ViewCompat.getRootWindowInsets(contentLayout.rootView)
        // Falls back to 0 when the root view has no insets yet.
        val insetBottom = rootWindowInsets?.getInsets(
            WindowInsetsCompat.Type.navigationBars()
        )?.bottom ?: 0
        // [导边沉浸式] - End.

        val mContentView =
            LayoutInflater.from(context).inflate(R.layout.layout_trans_alert_menu, null)
        val layoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // [导边沉浸式] - 2. 为 Dialog 设置底部边距，规避 Navigation Bar 遮挡问题.
        if (DisplayUtils.hasNavigationBar() && DeviceUtils.DisplayHelper.isSmallScreen(context)) {
            layoutParams.bottomMargin = insetBottom
        }
        layoutParams.gravity = Gravity.BOTTOM
        // [导边沉浸式] - End.
        val navigationView =
            mContentView.findViewById<COUINavigationView>(R.id.navigation_view)

        // mContentView 实现navigationView初始化
        setupNavigation(navigationView)

        // 添加底部菜单
        val container = panelDialog?.findViewById<IgnoreWindowInsetsFrameLayout>(R.id.container)
        // Removes the menu added on an earlier show, found by MENU_TAG, so repeated shows do not
        // stack several menus.
        container?.findViewWithTag<View>(MENU_TAG)?.let { container?.removeView(it) }
        mContentView.tag = MENU_TAG
        container?.addView(mContentView, layoutParams)
        panelDialog?.O1(context.resources.getColor(R.color.coui_color_background_with_card))
    }

    /**
     * panelDialog is kept here, so a sheet dismissed by the user is reused by the next show, which
     * creates a new listener and activity reference.
     */
    private fun onDialogDismiss(dialogInterface: DialogInterface) {
        translateListener = null
        activityRef?.clear()
        activityRef = null
    }

    private fun setupNavigation(navigationView: COUINavigationView) {
        // The save item is hidden when CommonUtils.shouldHideSave returns true; this applies to
        // both menu variants.
        if (CommonUtils.shouldHideSave()) {
            navigationView.menu.findItem(R.id.menu_translate_save).isVisible = false
        }
        navigationView.setOnNavigationItemSelectedListener(this)
    }

    private fun setupToolbar(toolbar: COUIToolbar) {
        toolbar.title = toolbar.context.getString(R.string.compare_translate_result)
        toolbar.setIsTitleCenterStyle(true)
        // The confirm item loses its icon and gets no handler; only cancel acts, by closing the
        // sheet.
        toolbar.menu.findItem(R.id.menu_confirm).icon = null
        toolbar.menu.findItem(R.id.menu_cancel).setOnMenuItemClickListener {
            onCancelMenuClicked(it)
        }
    }

    /**
     * RefreshTask passes async true, which leaves maxLines and the user's expand choice unchanged.
     */
    private fun updateTexts(origin: String, translate: String, async: Boolean = false) {
        ocrContentView?.text = origin
        translateContentView?.text = translate

        if (!async) {
            // 内容更新后，布局并不会立即得到更新后的内容。需要在 main loop 更新完成后调用。
            ocrContentView?.post { updateExpandState() }
        }
    }

    /**
     * lineCount is valid only after layout, hence the post; for example, 5 lines are clamped to 2
     * and the expand icon is shown.
     */
    private fun updateExpandState() {
        ocrContentView?.apply {
            if (this.lineCount > MAX_COLLAPSED_LINES) {
                this.maxLines = MAX_COLLAPSED_LINES
                expandIcon?.visibility = View.VISIBLE
                expandIcon?.setImageResource(R.drawable.ic_expand)
                collapsed = false
            } else {
                this.maxLines = Int.MAX_VALUE
                expandIcon?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns true to mark the click as consumed.
     */
    private fun onCancelMenuClicked(item: MenuItem): Boolean {
        close()
        return true
    }

    /**
     * keepView true also closes the edit alert with true and calls o0(false) instead of dismiss;
     * in both cases panelDialog becomes null.
     */
    fun close(keepView: Boolean = false) {
        if (keepView) {
            mTranslateEditAlert.close(true)
        }
        panelDialog?.apply {
            // Drops any queued run of the refresh task before the dialog goes away.
            ThreadUtils.removeCallbacks(task)
            if (keepView) {
                this.o0(false)
            } else {
                this.dismiss()
            }
            panelDialog = null
        }
    }

    private inner class RefreshTask : Runnable {
        fun updateText(text: String) {
            translateText = text
        }

        override fun run() {
            panelDialog?.apply {
                // Results that arrive while the sheet is hidden or closed update the stored text
                // but not the views.
                if (isShowing) {
                    updateTexts(originText, translateText, true)
                }
            }
        }
    }

    /**
     * Binder callback stub; its methods may run off the main thread, so view updates go through
     * runOnMainThread.
     */
    inner class TranslateListener : ITranslateListener.Stub() {
        private fun handleResult(result: TranslateResult?) {
            // Only the first translation string is used; a null result or an empty list is
            // ignored.
            if (result != null && result.translationList.size > 0) {
                updateTranslateResult(result.translationList[0])
            }
        }

        private fun updateTranslateResult(result: String) {
            LogUtils.debug(TAG, "updateTranslateResult::result is: $result")
            ThreadUtils.runOnMainThread {
                // Stores the text and refreshes at once, on the main thread.
                task.updateText(result)
                task.run()
            }
        }

        /**
         * Errors are only logged, and the sheet keeps showing the previous translation.
         */
        override fun onError(errorMessage: String?, errorCode: Int) {
            LogUtils.debug(TAG, "TranslateListener onError:$errorMessage")
        }

        override fun onResult(result: TranslateResult?) {
            LogUtils.debug(TAG, "TranslateListener onResult:$result")
            handleResult(result)
        }

        /**
         * Only the first result of the list is used.
         */
        override fun onResultList(list: List<TranslateResult>) {
            LogUtils.debug(TAG, "TranslateListener list")
            if (list.isNotEmpty()) {
                LogUtils.debug(TAG, "onResultList TranslateResult:${list[0]}")
                handleResult(list[0])
            }
        }

        override fun onTranslateStart() {
            LogUtils.debug(TAG, "TranslateListener onResult:TranslateListener")
        }
    }

    companion object {
        private const val TAG = "TranslateResultAlert"
        private const val MAX_COLLAPSED_LINES = 2
        private const val MENU_TAG = "translate_alert_menu"
        /**
         * Read once from application resources when the companion object is first used.
         */
        private val alertWidth =
            ApplicationHolder.getApplication().resources.getDimension(R.dimen.dp_572)
    }
}
