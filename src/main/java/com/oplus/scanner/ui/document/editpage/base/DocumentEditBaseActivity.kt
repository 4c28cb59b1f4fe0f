/*
 * Drives two dialogs for document edit screens: a cancelable progress dialog with a horizontal
 * bar, and a non-cancelable loading dialog with an animation. Subclasses pass progress values
 * through refreshProgress into the shared progress field, and a ProgressHandler reads that field
 * to update the bar. scheduleProgressStep arms a repeating step message that calls
 * onProgressUpdate with increments toward a target. The chain stops when the current progress
 * reaches the target or clearProgressState cancels it, and it works only once the handler exists,
 * which is after the progress dialog was first shown. The activity also forces portrait on narrow
 * screens, rebuilds the loading dialog when uiMode changes, and pads content for the bottom inset.
 */
package com.oplus.scanner.ui.document.editpage.base

import dialog.DialogBuilder
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.oplus.anim.EffectiveAnimationView
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.utils.LogUtils2
import dialogres.Dimens
import dialogres.Ids
import dialogres.Styles
import textres.StringRes
import textutil.TextViewUtils
import toolres.Drawables
import java.lang.ref.WeakReference
import kotlin.math.min

/**
 * Base activity of the document edit pages: shows a cancelable progress dialog
 * and a non-cancelable loading dialog.
 */
open class DocumentEditBaseActivity : BaseActivity(), ViewTreeObserver.OnWindowAttachListener {

    companion object {
        private const val TAG = "DocumentEditBaseActivity"
        private const val MSG_UPDATE_PROGRESS = 1
        private const val MSG_UPDATE_PROGRESS_STEP = 2
        private const val MAX_PROGRESS = 100
        private const val PROGRESS_STEP_DELAY = 1000L

        /**
         * Updates the progress bar of the progress dialog and advances the progress
         * step by step towards a target value.
         */
        class ProgressHandler(activity: DocumentEditBaseActivity) : Handler() {

            /**
             * Held weakly so queued messages do not keep a finished activity reachable;
             * handleMessage returns early once it is gone.
             */
            private val activityRef = WeakReference(activity)
            /**
             * A null target stops the step chain, a null step means 1 and a null delay means
             * PROGRESS_STEP_DELAY.
             */
            private var target: Int? = null
            private var step: Int? = null
            private var delay: Long? = null

            fun setTarget(value: Int?) {
                target = value
            }

            fun setStep(value: Int?) {
                step = value
            }

            fun setDelay(value: Long?) {
                delay = value
            }

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                val activity = activityRef.get() ?: return
                when (msg.what) {
                    MSG_UPDATE_PROGRESS -> {
                        // Values of 100 and above are clamped, e.g. a progress of 130 sets the bar
                        // to 100.
                        if (activity.progress < MAX_PROGRESS) {
                            activity.progressAlertDialog?.findViewById<COUIHorizontalProgressBar>(Ids.progress)
                                ?.setProgress(activity.progress)
                        } else {
                            activity.progressAlertDialog?.findViewById<COUIHorizontalProgressBar>(Ids.progress)
                                ?.setProgress(MAX_PROGRESS)
                        }
                    }
                    MSG_UPDATE_PROGRESS_STEP -> {
                        // A cleared target ends the chain without rescheduling.
                        val t = target ?: return
                        if (activity.currentProgress >= t) return
                        val s = step ?: 1
                        // Example: currentProgress 40, step 15, target 50 gives min(55, 50) = 50.
                        // The handler only reports the value; currentProgress changes only when
                        // the subclass calls refreshProgress, so the chain keeps running while the
                        // progress stays below the target.
                        activity.onProgressUpdate(min(activity.currentProgress + s, t))
                        // Reschedules after the set delay, or PROGRESS_STEP_DELAY ms when none is set.
                        // The chain stops only when currentProgress reaches the target or the target
                        // is cleared.
                        activity.progressHandler?.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_STEP, delay ?: PROGRESS_STEP_DELAY)
                    }
                }
            }
        }
    }

    private var progressAlertDialog: AlertDialog? = null
    private var loadingDialog: AlertDialog? = null
    private var progressHandler: ProgressHandler? = null
    /**
     * Last value passed to refreshProgress and read by ProgressHandler; it is reset to 0 whenever
     * a new progress dialog is shown.
     */
    private var progress = 0
    /**
     * The uiMode seen at the last resume or configuration change, compared in
     * onConfigurationChanged to detect a switch such as night mode.
     */
    private var uiMode = 0

    protected val currentProgress: Int
        get() = progress

    protected val toolBgRes: Int by lazy {Drawables.tool_bg}
    protected val toolBgPressRes: Int by lazy {Drawables.tool_bg_pressed}

    protected fun isProgressShowing(): Boolean {
        return progressAlertDialog?.isShowing == true
    }

    protected fun setLoadingDialogShow(visible: Boolean) {
        try {
            val dialog = loadingDialog
            // Asking to show an already visible dialog does nothing; any other call dismisses and
            // drops the old dialog, then builds a new one only if visible is true.
            if (dialog?.isShowing == true && visible) {
            } else {
                if (dialog?.isShowing == true) {
                    dialog.dismiss()
                }
                loadingDialog = null
                if (visible) {
                    loadingDialog = createLoadingDialog()
                    loadingDialog?.show()
                }
            }
        } catch (throwable: Throwable) {
            LogUtils2.logError(TAG, "setLoadingDialogShow, e:${throwable.message}")
        }
    }

    protected fun setCancelProgressDialogShow(visible: Boolean) {
        try {
            val dialog = progressAlertDialog
            // Follows the same rule as setLoadingDialogShow: a visible dialog is kept, otherwise
            // the old one is dismissed and a fresh one is shown, which restarts progress at 0.
            if (dialog?.isShowing == true && visible) {
            } else {
                if (dialog?.isShowing == true) {
                    LogUtils2.logDebug(TAG, "dismiss progressAlertDialog")
                    dialog.dismiss()
                }
                progressAlertDialog = null
                if (visible) {
                    showProgressAlertDialog()
                }
            }
        } catch (throwable: Throwable) {
            LogUtils2.logError(TAG, "setCancelProgressDialogShow, e:${throwable.message}")
        }
    }

    protected fun refreshProgress(progressValue: Int) {
        progress = progressValue
        // The bar updates asynchronously through the handler; before the progress dialog was ever
        // shown the handler is null, so the value is only stored and the log prints null.
        LogUtils2.logDebug(TAG, "refreshProgress=${progressHandler?.sendEmptyMessage(MSG_UPDATE_PROGRESS)}")
    }

    protected open fun recreateProgressDialog() {
        if (progressAlertDialog?.isShowing == true) {
            // Saved because showing a new dialog resets progress to 0; refreshProgress then
            // restores it on the new bar.
            val currentProgress = progress
            progressAlertDialog?.dismiss()
            // The old dialog is already dismissed, so this call takes the rebuild branch rather
            // than keeping the old dialog.
            setCancelProgressDialogShow(true)
            refreshProgress(currentProgress)
        }
    }

    open fun onProgressCancelled() {}
    open fun onProgressUpdate(progressValue: Int) {}
    open fun getLoadingTextRes(): Int {
        return StringRes.loading_message
    }

    open fun getProgressTitleRes(): Int {
        return StringRes.progress_title
    }

    private fun showProgressAlertDialog() {
        DialogBuilder(this, Styles.progress_dialog).apply {
            setTitle(getProgressTitleRes())
            setNegativeButton(getString(android.R.string.cancel), { dialog, _ ->
                dialog.dismiss()
                // Subclasses react to the cancel button after the dialog has closed.
                onProgressCancelled()
            }, false)
            setCancelable(false)
        }.show().also {
            progressAlertDialog = it
        }

        progress = 0
        // The handler is created once and reused by later dialogs, so a target set by
        // scheduleProgressStep stays in place.
        if (progressHandler == null) {
            progressHandler = ProgressHandler(this)
        }
        progressHandler?.sendEmptyMessage(MSG_UPDATE_PROGRESS)
    }

    private fun createLoadingDialog(): AlertDialog {
        return DialogBuilder(this , Styles.loading_dialog)
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)

                // The activity styles the dialog content once its window is attached.
                window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(this@DocumentEditBaseActivity)
                // The width comes from the dialog_width dimension; the attributes are written back
                // so the window applies it.
                window?.attributes?.let {
                    it.width = context.resources.getDimension(Dimens.dialog_width).toInt()
                    window?.attributes = it
                }
            }
    }

    /**
     * Called for the loading dialog, whose decor view registered this listener in
     * createLoadingDialog. It centers the text both inside the view and within its LinearLayout
     * parent, then sets the text from getLoadingTextRes so subclasses can change it.
     */
    override fun onWindowAttached() {
        loadingDialog?.findViewById<TextView>(Ids.loading_text)?.run {
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.layoutParams =
                (this.layoutParams as LinearLayout.LayoutParams).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            TextViewUtils.adaptTextSize(this, 4)
            this.setText(getLoadingTextRes())
        }
        loadingDialog?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        loadingDialog?.findViewById<EffectiveAnimationView>(Ids.progress)?.u()
    }

    override fun onWindowDetached() {
        loadingDialog?.findViewById<EffectiveAnimationView>(Ids.progress)?.t()
    }

    private fun setOrientationByScreenWidth() {
        val displayMetrics = resources.displayMetrics
        displayMetrics?.let {
            // Uses the shorter side so rotation does not matter; e.g. 1080x2400 px at density 3
            // gives 360 dp, below 600, so portrait is forced.
            val widthDp = minOf(it.widthPixels, it.heightPixels) / it.density
            LogUtils2.logDebug(TAG, "setOrientationByScreenWidth, widthDp:$widthDp")
            requestedOrientation = if (widthDp < 600) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                // BEHIND takes the orientation of the activity beneath this one in the stack.
                ActivityInfo.SCREEN_ORIENTATION_BEHIND
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the orientation request comes ahead of the base class
        // setup.
        setOrientationByScreenWidth()
        super.onCreate(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a showing loading dialog is rebuilt, so its views come from the activity under the
        // new uiMode.
        if (uiMode != newConfig.uiMode) {
            loadingDialog?.run {
                if (isShowing) {
                    dismiss()
                    // Cleared first so setLoadingDialogShow finds no dialog and creates a new one.
                    loadingDialog = null
                    setLoadingDialogShow(true)
                }
            }
            uiMode = newConfig.uiMode
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts from the current configuration so that a later change is compared against it.
        uiMode = resources.configuration.uiMode
    }

    fun isChineseLocale(): Boolean {
        val localeStr = resources.configuration.locales[0]?.toString()
        LogUtils2.logDebug(TAG, "localeStr = $localeStr")
        // Matches any locale string containing zh_CN, e.g. zh_CN or zh_CN_#Hans; a missing locale
        // yields false.
        return localeStr?.contains("zh_CN") ?: false
    }

    open fun updateProgressStep(
        stepIndex: Int,
        finished: Boolean? = false,
        target: Int? = null,
        delay: Long? = null,
        step: Int? = null,
    ) {}

    fun scheduleProgressStep(
        target: Int?,
        delay: Long?,
        step: Int?,
    ) {
        // A null target leaves any running chain and its stored settings untouched.
        target ?: return
        progressHandler?.setTarget(target)
        progressHandler?.setStep(step)
        progressHandler?.setDelay(delay)
        // Removing pending step messages keeps a single chain, so repeated calls replace the timer
        // rather than stack new ones. Nothing happens until a progress dialog has created the
        // handler.
        progressHandler?.removeMessages(MSG_UPDATE_PROGRESS_STEP)
        progressHandler?.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_STEP, delay ?: PROGRESS_STEP_DELAY)
    }

    fun clearProgressState() {
        progressHandler?.setTarget(null)
        progressHandler?.setDelay(null)
        progressHandler?.setStep(null)
        // Clearing the target alone would stop a chain only at its next message; removing the
        // messages stops it at once.
        progressHandler?.removeMessages(MSG_UPDATE_PROGRESS_STEP)
    }

    override fun applyWindowInsets(insets: Insets) {
        findViewById<ViewGroup>(android.R.id.content)?.let {
            // Keeps the existing left, top and right padding and replaces only the bottom with the
            // inset, e.g. an inset of 48 px gives a bottom padding of 48.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, insets.bottom)
            it.requestLayout()
        }
    }
}
