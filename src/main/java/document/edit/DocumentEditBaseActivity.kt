/*
 * Shows a non-cancelable progress dialog and a loading dialog, and can advance progress
 * automatically through a Handler that ticks toward a target. setProgressDialogShow(true) creates
 * the dialog, resets progress to 0 and creates the single ProgressHandler. Calls to
 * updateProgressTarget or clearProgressState before that first show do nothing, because
 * progressHandler is still null. Subclasses receive simulated values through onProgressUpdate and
 * render them by calling refreshProgress, which stores the value and posts a redraw. The activity
 * also locks small screens to portrait, pads its content by the bottom inset, and rebuilds a
 * visible loading dialog when uiMode changes.
 */
package document.edit

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.Insets
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import dialog.DialogBuilder
import dialog.LoadingDialogBuilder
import java.lang.ref.WeakReference
import kotlin.math.min
import app.log.DocScannerLog
import app.resids.secondary.IdIds
import app.resids.secondary.PluralIds
import strings.StringResources
import app.ui.base.BaseActivity

open class DocumentEditBaseActivity : BaseActivity() {
    private var progressDialog: AlertDialog? = null
    private var progressHandler: ProgressHandler? = null
    private var progress: Int = 0
    private var loadingDialog: AlertDialog? = null
    private var uiMode = 0

    companion object {
        private const val TAG = "DocumentEditBaseActivity"
        private const val MSG_UPDATE_PROGRESS_VIEW = 1
        private const val MSG_MOCK_PROGRESS = 2
        // 模拟进度条进度
        private const val MSG_MOCK_PROGRESS_TIME_MILLS = 1000L


        /**
         * Holds the activity only weakly, so a queued message doesn't keep a finished activity in
         * memory. The no-argument Handler constructor binds to the Looper of the creating thread,
         * which here is the thread calling showProgressDialog.
         */
        class ProgressHandler(activity: DocumentEditBaseActivity): Handler() {
            private val activityRef: WeakReference<DocumentEditBaseActivity> = WeakReference(activity)

            /**
             * Null means unset: a null target stops the simulated loop, and null step or delay
             * fall back to 1 and 1000 ms.
             */
            private var target: Int? = null
            private var delay: Long? = null
            private var step: Int? = null

            fun setStep(newStep: Int?) {
                step = newStep
            }

            fun setDelay(newDelay: Long?) {
                delay = newDelay
            }

            fun setTarget(newTarget: Int?) {
                target = newTarget
            }

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Drops the message silently once the activity has been collected.
                val activity = activityRef.get() ?: return
                when (msg.what) {
                    MSG_UPDATE_PROGRESS_VIEW -> {
                        // Values of 100 or more are drawn as exactly 100; for example, progress
                        // 130 shows a full bar.
                        val progressBar = if (activity.progress < 100) {
                            activity.progressDialog?.findViewById<COUIHorizontalProgressBar>(IdIds.idview_eighteen)
                        } else {
                            activity.progressDialog?.findViewById<COUIHorizontalProgressBar>(IdIds.idview_eighteen)?.progress =
                                100
                            return
                        }
                        progressBar?.progress = activity.progress
                    }

                    MSG_MOCK_PROGRESS -> {
                        // A null target ends the loop, and clearProgressState sets it to null.
                        // Each tick advances by step, or by 1 when step is unset, without passing
                        // the target, then reschedules after the set delay, or 1000 ms when unset.
                        // For example, progress 40
                        // with step 15 and target 50 gives onProgressUpdate(50), and the next tick
                        // stops. The loop reads progress back, so it only ends when
                        // onProgressUpdate leads to refreshProgress raising it.
                        val expectedProgress = target ?: return
                        // Reaching or passing the target ends the loop without rescheduling, so no
                        // further ticks stay queued.
                        if (activity.getCurrentProgress() >= expectedProgress) return

                        val step = step ?: 1
                        activity.onProgressUpdate(minOf(activity.getCurrentProgress() + step, expectedProgress))
                        activity.progressHandler?.sendEmptyMessageDelayed(MSG_MOCK_PROGRESS, delay ?: MSG_MOCK_PROGRESS_TIME_MILLS)
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh dialog on each call, while the handler is created once and reused, so the
     * target, step and delay set earlier survive a re-show.
     */
    private fun showProgressDialog() {
        val builder = DialogBuilder(this, PluralIds.string_set_ok2)
        builder.setTitle(getTitleRes())

        builder.setNegativeButton(getString(android.R.string.cancel), { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // The dialog is dismissed before the hook runs, so a subclass sees the dialog already
            // closed.
            onProgressCancelled()
        }, false)
        builder.setCancelable(false)
        progressDialog = builder.show()
        // Every new dialog starts at 0; callers that need to keep the old value restore it
        // afterwards, as dismissProgressDialog does.
        progress = 0
        if (progressHandler == null) {
            progressHandler = ProgressHandler(this)
        }
        progressHandler?.sendEmptyMessage(MSG_UPDATE_PROGRESS_VIEW)
    }

    open fun onProgressCancelled() {
    }

    /**
     *  可覆写进度条标题
     */
    open fun getTitleRes(): Int {
        return StringResources.string_mark_successfully
    }

    /**
     * loading 对话框标题
     */
    open fun getLoadingTitleRes(): Int {
        return StringResources.string_loading
    }

    /**
     * 启动进度条的自动更新
     */
    fun updateProgressTarget(
        target: Int?,
        interval: Long?,
        step: Int?
    ) {
        // A null target is ignored and leaves any running loop untouched. Pending ticks are
        // removed first so that only one loop runs. The first tick comes after interval, or after
        // 1000 ms when interval is null.
        if (target != null) {
            progressHandler?.setTarget(target)
            progressHandler?.setStep(step)
            progressHandler?.setDelay(interval)
            progressHandler?.removeMessages(MSG_MOCK_PROGRESS)
            progressHandler?.sendEmptyMessageDelayed(MSG_MOCK_PROGRESS, interval ?: MSG_MOCK_PROGRESS_TIME_MILLS)
        }
    }

    // 清除目标值、间隔和步长
    fun clearProgressState() {
        // Clearing the target makes any tick that still runs return at once, and removeMessages
        // drops the queued ones.
        progressHandler?.setTarget(null)
        progressHandler?.setDelay(null)
        progressHandler?.setStep(null)
        progressHandler?.removeMessages(MSG_MOCK_PROGRESS)
    }

    /**
     * Receives each simulated value from the handler loop; the base implementation ignores it, so
     * progress moves only when an override calls refreshProgress.
     */
    open fun onProgressUpdate(progress: Int) {
    }

    /**
     * 获取当前进度
     */
    protected fun getCurrentProgress(): Int {
        return progress
    }

    /**
     * 判断进度条dialog是否在显示
     */
    protected fun isProgressDialogShowing(): Boolean {
        return progressDialog?.isShowing == true
    }

    /**
     * 关闭并重新显示进度条对话框，保留当前进度
     */
    protected open fun dismissProgressDialog() {
        // showProgressDialog resets progress to 0, so the value is saved first. For example, at 70
        // the new dialog appears at 0 and refreshProgress(70) then redraws 70.
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            val tmpProgress = progress
            setProgressDialogShow(true)
            refreshProgress(tmpProgress)
        }
    }

    /**
     * 更新并刷新进度
     */
    protected fun refreshProgress(progress: Int) {
        // The redraw happens asynchronously on the handler. The log shows whether the message was
        // queued, or null when no handler exists yet, in which case nothing is drawn.
        this.progress = progress
        // 刷新xml进度条
        DocScannerLog.debug(TAG, "refreshProgress=${progressHandler?.sendEmptyMessage(MSG_UPDATE_PROGRESS_VIEW)}")
    }

    /**
     * 更新刷新 ProgressDialog 对话框
     */
    protected fun setProgressDialogShow(show: Boolean) {
        // Asking to show while already showing is a no-op. Otherwise any visible dialog is
        // dismissed, the reference is cleared and, if requested, a new one is built. Any exception
        // is logged and swallowed.
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                if (show) {
                    return
                } else {
                    DocScannerLog.debug(TAG, "dismiss progressAlertDialog")
                    progressDialog?.dismiss()
                }
            }
            progressDialog = null
            if (show) showProgressDialog()

        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "setCancelProgressDialogShow, e:" + e.message)
        }
    }

    /**
     * 更新刷新 LoadingDialog 对话框
     */
    protected fun setLoadingDialogShow(show: Boolean) {
        // Follows the same rules as setProgressDialogShow: a repeated show is a no-op, hide
        // dismisses and clears, and exceptions are only logged.
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                if (show) {
                    return
                } else {
                    loadingDialog?.dismiss()
                }
            }
            loadingDialog = null
            if (show) {
                loadingDialog = createLoadingDialog()
                loadingDialog?.show()
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "setLoadingDialogShow, e:" + e.message)
        }
    }

    /**
     * Back presses and outside touches can't close this dialog, so it stays until code dismisses
     * it.
     */
    private fun createLoadingDialog(): AlertDialog {
        val loadingBuilder = LoadingDialogBuilder(this,
            getString(getLoadingTitleRes()))
        val loadingDialog: AlertDialog = loadingBuilder.createDialog()
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)

        return loadingDialog
    }

    /**
     * Uses the smaller screen side in dp. For example, 1080 px at density 2.75 is about 393 dp,
     * which is below 600 and gives portrait. Screens of 600 dp or more use
     * SCREEN_ORIENTATION_BEHIND, which follows the activity beneath.
     */
    private fun setOrientationByScreenWidth() {
        val dm = resources.displayMetrics
        if (dm != null) {
            val dpi: Float = dm.density
            val minWidth: Float = min(dm.widthPixels.toFloat(), dm.heightPixels.toFloat())
            val devicePp: Float = minWidth / dpi
            DocScannerLog.debug(TAG, "setOrientationByScreenWidth, widthDp:$devicePp")
            setRequestedOrientation(if (devicePp < 600) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_BEHIND)
        }
    }

    /**
     * Only the bottom padding changes, taken from the inset, and the other three sides keep their
     * current values.
     */
    override fun onInsetsChanged(insets: Insets) {
        // 直接使用 android.R.id.content 的 View
        val containerView = findViewById<ViewGroup>(android.R.id.content)
        containerView?.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                insets.bottom  // 将底部 inset 作为底部内边距
            )
            requestLayout()  // 触发重新布局以应用新的padding
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // uiMode is recorded in onResume, so a change here, such as switching night mode,
        // recreates a visible loading dialog with the new configuration's resources.
        if (uiMode != newConfig.uiMode) {
            // UI 模式变化时重建正在显示的 Loading Dialog
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
                loadingDialog = null
                setLoadingDialogShow(true)
            }
            uiMode = newConfig.uiMode
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests the orientation before super.onCreate, so the lock is in place before the base
        // activity sets itself up.
        setOrientationByScreenWidth()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        uiMode = resources.configuration.uiMode
    }

    /**
     * Does nothing in this class; subclasses decide what the arguments mean.
     */
    open fun updateProgressStep(
        progress: Int,
        withViewModel: Boolean? = false,
        stepOverride: Int? = null,
        delay: Long? = null,
        increment: Int? = null
    ) {
    }
}
