/*
 * Hosts the screen-translation overlay: a FrameLayout is added to the WindowManager in onCreate
 * and removed in onDestroy, and the tool capsule, free-mode float view, full-screen view and
 * bitmap view are all built on it. The class is the callback target for the presenter, the
 * capsule, the float view, the result panel and the language picker. It moves
 * ScreenTranslationState.mode between free, full-screen and 0, and starts or stops translation
 * through the presenter. In full-screen mode it registers an input callback with the system
 * extension service. A touch outside the capsule stops translation, and its release queues a new
 * translation on the shared job after a delay. A close-system-dialogs broadcast resets the capsule
 * and closes the panel, picker and float view.
 */
package com.coloros.ocrscanner.translator.screen.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.InputEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.translator.screen.ScreenTranslationLanguageManager
import com.coloros.ocrscanner.translator.screen.ScreenTranslationService
import com.coloros.ocrscanner.translator.screen.ScreenTranslationState
import com.coloros.ocrscanner.translator.screen.utils.ScreenLayoutUtils
import com.coloros.ocrscanner.translator.screen.utils.ScreenToastUtils
import com.coloros.ocrscanner.translator.screen.utils.ScreenWindowUtils
import com.coloros.ocrscanner.translator.screen.view.ScreenTranslationFloatView
import com.coloros.ocrscanner.translator.screen.view.ScreenTranslationToolCapsule
import com.coloros.ocrscanner.utils.AppUtils
import com.coloros.ocrscanner.utils.ClickUtils
import com.coloros.ocrscanner.utils.DeviceUtils
import com.coloros.ocrscanner.utils.DisplayUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.heytap.addon.os.OplusExManager
import com.oplus.compat.os.v_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 屏幕翻译根视图类，负责管理和协调屏幕翻译功能的各个UI组件
 *
 * @param context 上下文
 */
class ScreenTranslationRootView(
    private val context: Context
) : ScreenTranslationContract.Callback,
    ScreenTranslationFloatView.Listener,
    ScreenTranslationToolCapsule.Listener,
    ScreenTranslationResultPanel.ResultCallback,
    LanguagePicker2.Listener {

    companion object {
        private const val TAG = "ScreenTranslationRootView"
        /**
         * Wait before translating again after the language picker closes in full-screen mode.
         */
        private const val LANGUAGE_PICKER_DELAY = 333L
        /**
         * Wait before the first full-screen translation. It applies only when switching from free
         * mode, after the float view has been set invisible.
         */
        private const val FULL_SCREEN_DELAY = 350L
        /**
         * Wait after a touch release or a configuration change before a full-screen translation
         * restarts. The job is replaced on each new event, so only the last event within this
         * window leads to a translation.
         */
        private const val RESIZE_DELAY = 500L
    }

    /**
     * Dark-themed context used to build the tool capsule and float view. The result panel, picker
     * and full-screen views get the plain context.
     */
    private val dialogThemeContext = ContextThemeWrapper(context, R.style.ThemeCOUIMainDark)
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private var floatView: ScreenTranslationFloatView? = null
    private var languagePicker: LanguagePicker2? = null
    private val presenter: ScreenTranslationContract.Presenter = ScreenTranslationPresenterImpl(this)
    private val languageManager = ScreenTranslationLanguageManager.getInstance()

    /**
     * Overlay container that every child view attaches to. It is in the window only between
     * onCreate and onDestroy.
     */
    private val rootLayout = FrameLayout(context)
    private val toolCapsule = ScreenTranslationToolCapsule(dialogThemeContext, rootLayout, this)
    private var fullScreenView: FullScreenTranslationView? = null

    private var bitmapView: BitmapView? = null
    private var job: Job? = null
    /**
     * Written from main-dispatcher coroutines and from panel callbacks. It is cleared by
     * releaseResultPanel and by onDismiss.
     */
    @Volatile
    private var mResultPanel: ScreenTranslationResultPanel? = null
    /**
     * Set by maybeCancelResizeSteady and cleared by onResizeSteady. showResultPanel checks it, so
     * a panel is not created for a resize that was cancelled before the presenter called back.
     */
    @Volatile
    private var mResizeCancelled = false
    /**
     * Pad state at the last configuration. It is used with lastOrientation to decide whether a
     * configuration change closes the language picker.
     */
    private var mWasPad = false

    /**
     * Looked up on first use. The service name depends on AppUtils.isOplusDevice, and a
     * RemoteException yields null. Every caller uses a safe call, so a null service silently skips
     * input registration.
     */
    private val oplusExService: IOplusExService? by lazy {
        try {
            val serviceName = if (AppUtils.isOplusDevice()) "OPLUSExService" else OplusExManager.SERVICE_NAME
            LogUtils.debug(TAG, serviceName)
            return@lazy IOplusExService.Stub.asInterface(v_2.d(serviceName))
        } catch (e: RemoteException) {
            LogUtils.error(TAG, "get  IOplusExService exception: " + e.message)
            return@lazy null
        }
    }

    /**
     * Ignores broadcasts whose "reason" extra is missing or empty. Only a broadcast with a reason
     * resets the UI.
     */
    private val closeSystemDialogsReceiver = object : BroadcastReceiver() {
        private val mReason = "reason"
        override fun onReceive(context: Context?, intent: Intent?) {
            if (TextUtils.isEmpty(intent?.getStringExtra(mReason))) {
                return
            }
            handleCloseSystemDialogs()
        }
    }

    /**
     * Receives input events from the extension service while full-screen mode is active. Only
     * MotionEvents are handled; other events return at once.
     */
    private val oplusExInputCallBack = object : IOplusExInputCallBack.Stub() {
        // True only if the last ACTION_DOWN was accepted. Up events after a blocked touch or a
        // capsule touch are then ignored, so tapping the capsule does not start a new translation.
        private var mTouchDown = false
        override fun onInputEvent(event: InputEvent?) {
            if (event !is MotionEvent) return
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    LogUtils.debug(TAG, "IOplusExInputCallBack ACTION_DOWN")
                    // An accepted press counts the touch and marks touchUp false. The UI work
                    // (stopping translation, hiding the full-screen and bitmap views) is launched
                    // on the main dispatcher rather than run in this callback.
                    if (!ScreenTranslationState.touchBlocked && !toolCapsule.bounds.contains(event.rawX, event.rawY)) {
                        mTouchDown = true
                        ScreenTranslationState.touchCount.getAndIncrement()
                        ScreenTranslationState.touchUp = false
                        CoroutineScope(Dispatchers.Main.immediate).launch {
                            presenter.stopTranslation()
                            fullScreenView?.let { fullScreenTranslationView ->
                                fullScreenTranslationView.setVisible(false, false)
                            }
                            bitmapView?.hide()
                        }
                    } else {
                        mTouchDown = false
                    }
                }

                // touchUp is set for any accepted release. A new translation is queued only in
                // full-screen mode, outside the capsule and when touches are not blocked; the
                // previous pending job is cancelled first.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    LogUtils.debug(TAG, "IOplusExInputCallBack ACTION_UP")
                    if (!mTouchDown) return
                    ScreenTranslationState.touchUp = true
                    if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
                        if (!toolCapsule.bounds.contains(event.rawX, event.rawY)) {
                            if (!ScreenTranslationState.touchBlocked) {
                                cancelJob(job)
                                job = CoroutineScope(Dispatchers.Main.immediate).launch {
                                    delay(RESIZE_DELAY)
                                    presenter.startTranslation(null, null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Orientation at the last configuration change, seeded in onCreate.
     */
    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT

    /**
     * Callers pass the job field itself, so this cancels the pending coroutine and clears the
     * field in one step.
     */
    private fun cancelJob(job: Job?) {
        job?.cancel()
        this.job = null
    }

    private fun releaseLanguagePicker(languagePicker: LanguagePicker2?) {
        languagePicker?.release()
        this.languagePicker = null
    }

    /**
     * closeSilently is passed through to dismiss. It is true on configuration changes and
     * cancelled resizes, and false otherwise.
     */
    private fun releaseResultPanel(resultPanel: ScreenTranslationResultPanel?, closeSilently: Boolean) {
        resultPanel?.dismiss(closeSilently)
        this.mResultPanel = null
    }

    /**
     * Debounced with ClickUtils.isFastClick, so repeated broadcasts in quick succession reset the
     * UI once. In full-screen mode a not-supported toast is shown before the reset.
     */
    private fun handleCloseSystemDialogs() {
        if (ClickUtils.isFastClick()) {
            return
        }
        LogUtils.debug(TAG, "handleCloseSystemDialogs")
        if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
            ScreenToastUtils.showToast(R.string.screen_error_not_support_full, false)
        }
        toolCapsule.reset()
        releaseResultPanel(mResultPanel, false)
        releaseLanguagePicker(languagePicker)
        floatView?.close()
    }

    private fun releaseFullScreenView(fullScreenTranslationView: FullScreenTranslationView?) {
        fullScreenTranslationView?.release()
        this.fullScreenView = null
    }

    /**
     * Keeps at most one picker. The field is cleared in onLanguagePickerDismiss or
     * releaseLanguagePicker, which allows the next picker to open.
     */
    private fun showLanguagePicker() {
        LogUtils.debug(TAG, "showLanguagePicker $languagePicker")
        if (languagePicker != null) {
            return
        }
        languagePicker = LanguagePicker2(context)
        languagePicker?.let { picker ->
            picker.setListener(this)
            picker.show()
        }
    }

    /**
     * If a start time was recorded, the elapsed time is logged and the state is reset. The panel
     * is then created on the main dispatcher, unless a resize was cancelled or a panel already
     * exists.
     */
    private fun showResultPanel() {
        if (ScreenTranslationState.startTime > 0) {
            LogUtils.debug("Translation_Cost_Time", "allTime = ${Math.abs(System.currentTimeMillis() - ScreenTranslationState.startTime)}")
            ScreenTranslationState.reset()
        }
        CoroutineScope(Dispatchers.Main).launch {
            if (!mResizeCancelled && mResultPanel == null) {
                mResultPanel = ScreenTranslationResultPanel(context, this@ScreenTranslationRootView)
                mResultPanel?.show()
                LogUtils.debug(TAG, "showResultPanel $mResultPanel")
            }
        }
    }

    /**
     * Records the pad and orientation baseline for onConfigurationChanged, registers the receiver
     * and adds rootLayout. onDestroy undoes all of this, so the two calls must pair.
     */
    override fun onCreate() {
        LogUtils.debug(TAG, "onCreate")
        mWasPad = DeviceUtils.DisplayHelper.isPad(context)
        lastOrientation = context.resources.configuration.orientation
        context.registerReceiver(closeSystemDialogsReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        windowManager.addView(rootLayout, ScreenLayoutUtils.createLayoutParams(1))
        toolCapsule.setVisible(true, true)
    }

    override fun onTranslateIntercepted() {
        LogUtils.debug(TAG, "onTranslateIntercepted")
        releaseResultPanel(mResultPanel, false)
        fullScreenView?.setVisible(false, true)
    }

    override fun onTranslationRequest() {
        toolCapsule.resetState()
    }

    /**
     * The view closed depends on the mode: the result panel in free mode, the full-screen view in
     * full-screen mode. Any other mode does nothing.
     */
    override fun onFinishRequest() {
        if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FREE) {
            CoroutineScope(Dispatchers.Main.immediate).launch {
                releaseResultPanel(mResultPanel, false)
            }
        } else if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
            CoroutineScope(Dispatchers.Main.immediate).launch {
                fullScreenView?.setVisible(false, false)
            }
        }
    }

    override fun onConfirm() {
        StatisticsUtils.onEvent(context, "screen_result_copy")
    }

    override fun onViewHidden() {
        toolCapsule.setVisible(false, false)
    }

    override fun finishFullScreenTranslation() {
        LogUtils.debug(TAG, "finishFullScreenTranslation")
        CoroutineScope(Dispatchers.Main.immediate).launch {
            fullScreenView?.setVisible(false, true)
        }
    }

    /**
     * 执行退出
     */
    override fun exitProcess() {
        //退出进程前先进行shutdown
        if (context is ScreenTranslationService) {
            (context as ScreenTranslationService).shutdown()
        }
        val pid = Process.myPid()
        LogUtils.debug(TAG, "kill process: $pid")
        StatisticsUtils.onEvent(context, "screen_exit")
        // Killing its own pid ends this process, so the statistics event is sent just before.
        Process.killProcess(pid)
    }

    override fun onLanguageSelect() {
        fullScreenView?.setVisible(false, false)
        presenter.stopTranslation()
        showLanguagePicker()
        StatisticsUtils.onEvent(context, "screen_language")
    }

    /**
     * Shows the result only when both texts are non-empty; otherwise it shows the no-text state.
     * If no panel exists, neither call happens.
     */
    override fun showTranslationResult(from: String?, to: String?) {
        LogUtils.debug(TAG, "showTranslationResult")
        ScreenTranslationState.translating = false
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(to)) {
            mResultPanel?.showResult(from.toString(), to.toString())
        } else {
            mResultPanel?.showNoText()
        }
    }

    /**
     * Checked: hides the float view, notes whether the previous mode was free before changing it,
     * starts translation, registers for input and logs the languages. Unchecked: cancels the
     * pending job, hides and releases the full-screen views, unregisters input and sets mode 0.
     */
    override fun onClickFull(isChecked: Boolean) {
        LogUtils.debug(TAG, "onClickFull $isChecked")
        if (isChecked) {
            floatView?.setVisible(false, true)
            val fromFloat = ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FREE
            ScreenTranslationState.mode = ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN
            // The extra FULL_SCREEN_DELAY is applied only when coming from free mode. From any
            // other mode, translation starts as soon as the coroutine runs.
            job = CoroutineScope(Dispatchers.Main).launch {
                if (fromFloat) {
                    floatView?.setGoingHideFloatView(false)
                    delay(FULL_SCREEN_DELAY)
                }
                presenter.startTranslation(null, null)
            }
            try {
                oplusExService?.registerInputEvent(oplusExInputCallBack)
            } catch (e: RemoteException) {
                LogUtils.error(TAG, "registerInputEvent " + e.message)
            }
            // The value has the form "(from,to)", built from the short language names.
            // mutableMapOf returns a LinkedHashMap, which is a HashMap, so the cast succeeds.
            val langMap = mutableMapOf<String, String>().apply {
                put("language", "(${languageManager.languageFromSimple},${languageManager.languageToSimple})")
            }
            StatisticsUtils.onEvent(context, "screen_full", langMap as HashMap<String, String>?)
        } else {
            cancelJob(job)
            presenter.stopTranslation()
            fullScreenView?.setVisible(false, true)
            bitmapView?.hide()
            try {
                oplusExService?.unregisterInputEvent(oplusExInputCallBack)
            } catch (e: RemoteException) {
                LogUtils.error(TAG, "unregisterInputEvent " + e.message)
            }
            ScreenTranslationState.mode = 0
            releaseFullScreenView(fullScreenView)
        }
    }

    /**
     * Hides or releases every child view and stops translation, but leaves rootLayout in the
     * window and the receiver registered.
     */
    override fun releaseAllView() {
        LogUtils.debug(TAG, "releaseAllView")
        floatView?.setVisible(false, false)
        floatView = null
        toolCapsule.setVisible(false, false)
        releaseResultPanel(mResultPanel, false)
        releaseLanguagePicker(languagePicker)
        presenter.stopTranslation()
        fullScreenView?.setVisible(false, false)
        releaseFullScreenView(fullScreenView)
        bitmapView?.hide()
    }

    override fun onViewShown() {
        toolCapsule.setVisible(true, true)
    }

    /**
     * Stops translation, flags the cancellation so a late showResultPanel callback creates
     * nothing, and closes any panel silently.
     */
    override fun maybeCancelResizeSteady() {
        LogUtils.debug(TAG, "maybeCancelResizeSteady $mResultPanel")
        presenter.stopTranslation()
        mResizeCancelled = true
        releaseResultPanel(mResultPanel, true)
    }

    /**
     * The mode is set to free before the availability check, so it changes even when no
     * translation starts. showResultPanel is passed as the presenter's callback.
     */
    override fun onResizeSteady(taskRect: Rect) {
        ScreenTranslationState.mode = ScreenTranslationState.TRANSLATION_MODEL_FREE
        if (!ScreenWindowUtils.isAvailable()) {
            return
        }
        LogUtils.debug(TAG, "onResizeSteady tagRect = $taskRect");
        mResizeCancelled = false
        presenter.startTranslation(taskRect) { showResultPanel() }
    }

    /**
     * The picker is closed if the device is or was a pad, or if the orientation did not change.
     * Example: a phone rotating from portrait to landscape keeps its picker, because isPad and
     * mWasPad are false and the orientation differs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val isPad = DeviceUtils.DisplayHelper.isPad(context)
        // Reads the orientation from the context's current configuration rather than from
        // newConfig.
        val orientation = context.resources.configuration.orientation
        val releasePicker = isPad || mWasPad || orientation == lastOrientation
        if (releasePicker) {
            releaseLanguagePicker(languagePicker)
        }

        mWasPad = isPad
        lastOrientation = orientation

        // Every overlay is hidden after a change. In full-screen mode, translation restarts after
        // RESIZE_DELAY.
        releaseResultPanel(mResultPanel, true)
        toolCapsule.onConfigurationChanged(newConfig)
        floatView?.onConfigurationChanged(newConfig)
        presenter.stopTranslation()
        fullScreenView?.setVisible(false, false)
        bitmapView?.hide()

        if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
            cancelJob(job)
            job = CoroutineScope(Dispatchers.Main.immediate).launch {
                delay(RESIZE_DELAY)
                presenter.startTranslation(null, null)
            }
        }
    }

    /**
     * Reverses onCreate. It unregisters the receiver and input callback and releases all child
     * views before removing rootLayout, the container they are attached to.
     */
    override fun onDestroy() {
        LogUtils.debug(TAG, "onDestroy")
        context.unregisterReceiver(closeSystemDialogsReceiver)
        cancelJob(job)
        try {
            oplusExService?.unregisterInputEvent(oplusExInputCallBack)
        } catch (e: RemoteException) {
            LogUtils.error(TAG, "unregisterInputEvent " + e.message)
        }
        floatView = null
        toolCapsule.setVisible(false, false)
        presenter.stopTranslation()
        fullScreenView?.setVisible(false, false)
        releaseFullScreenView(fullScreenView)
        bitmapView?.hide()
        releaseResultPanel(mResultPanel, false)
        releaseLanguagePicker(languagePicker)
        windowManager.removeView(rootLayout)
    }

    /**
     * Called when the panel is dismissed, so only the reference is dropped here; dismiss is not
     * called again.
     */
    override fun onDismiss() {
        ScreenTranslationState.translating = false
        mResultPanel = null
        StatisticsUtils.onEvent(context, "screen_result_close")
    }

    /**
     * Full display bounds with the origin at 0,0, sized from DisplayUtils.
     */
    override fun getScreenBounds(): Rect {
        return Rect(0, 0, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight())
    }

    /**
     * In full-screen mode, the view translates again after LANGUAGE_PICKER_DELAY if the language
     * changed or no bitmap overlay is showing. An overlay that is showing stays in place when
     * nothing changed.
     */
    override fun onLanguagePickerDismiss(hasChanged: Boolean) {
        LogUtils.debug(TAG, "onLanguagePickerDismiss $languagePicker hasChanged $hasChanged")
        languagePicker = null
        if (hasChanged) {
            toolCapsule.setFromLanguage(languageManager.languageFromSimple)
            toolCapsule.setToLanguage(languageManager.languageToSimple)
        }
        if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
            if (bitmapView?.isShowing != true || hasChanged) {
                presenter.stopTranslation()
                fullScreenView?.setVisible(false, false)
                bitmapView?.hide()

                cancelJob(job)
                job = CoroutineScope(Dispatchers.Main.immediate).launch {
                    delay(LANGUAGE_PICKER_DELAY)
                    presenter.startTranslation(null, null)
                }
            }
        }
    }

    /**
     * Checked: leaves full-screen mode completely (job, translation, views, input), then sets free
     * mode and shows the float view, creating it if needed. Unchecked: sets mode 0 and hides the
     * float view, but keeps the instance.
     */
    override fun onClickFree(isChecked: Boolean) {
        LogUtils.debug(TAG, "onClickFree $isChecked")
        if (isChecked) {
            cancelJob(job)
            presenter.stopTranslation()
            fullScreenView?.setVisible(false, true)
            bitmapView?.hide()
            try {
                oplusExService?.unregisterInputEvent(oplusExInputCallBack)
            } catch (e: RemoteException) {
                LogUtils.error(TAG, "unregisterInputEvent " + e.message)
            }
            ScreenTranslationState.mode = ScreenTranslationState.TRANSLATION_MODEL_FREE
            if (floatView == null) {
                floatView = ScreenTranslationFloatView(dialogThemeContext, rootLayout, this)
            }
            floatView?.setVisible(true, true)
            val langMap = mutableMapOf<String, String>().apply {
                put("language", "(${languageManager.languageFromSimple},${languageManager.languageToSimple})")
            }
            StatisticsUtils.onEvent(context, "screen_free", langMap as HashMap<String, String>?)
        } else {
            ScreenTranslationState.mode = 0
            floatView?.setGoingHideFloatView(false)
            floatView?.setVisible(false, true)
        }
    }

    /**
     * The bitmap goes to bitmapView only if translation was not stopped, the mode is full-screen
     * and the screen is not split. Otherwise it is recycled here, and a toast is shown if the mode
     * is full-screen.
     */
    override fun showTranslationView(bitmap: Bitmap?) {
        LogUtils.debug(TAG, "showTranslationView")
        ScreenTranslationState.translating = false
        finishFullScreenTranslation()
        if (!ScreenTranslationState.stopped &&
            ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN &&
            !ScreenLayoutUtils.isSplitScreen()
        ) {
            LogUtils.debug(TAG, "show bitmap")
            if (bitmapView == null) {
                bitmapView = BitmapView(context, rootLayout)
            }
            bitmapView?.show(bitmap)
            return
        }
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        if (ScreenTranslationState.mode == ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
            ScreenToastUtils.showToast(R.string.screen_error_not_support_full, false)
        }
    }

    /**
     * Tells the float view that hiding has begun; onClickFull and onClickFree clear the flag
     * again.
     */
    override fun onHideFloatViewStart() {
        floatView?.setGoingHideFloatView(true)
    }

    /**
     * Skips pad devices in landscape and cases where the mode has left full-screen by the time the
     * coroutine runs. The view is created lazily and reused afterwards.
     */
    override fun startFullScreenTranslation2() {
        LogUtils.debug(TAG, "startFullScreenTranslation")
        CoroutineScope(Dispatchers.Main.immediate).launch {
            if (DeviceUtils.DisplayHelper.isPad(context) && Configuration.ORIENTATION_LANDSCAPE == context.resources.configuration.orientation) {
                LogUtils.debug(TAG, "startFullScreenTranslation(), landscape , return");
                return@launch
            }

            if (ScreenTranslationState.mode != ScreenTranslationState.TRANSLATION_MODEL_FULL_SCREEN) {
                LogUtils.debug(TAG, "startFullScreenTranslation(), not TRANSLATION_MODEL_FULL_SCREEN , return");
                return@launch
            }

            if (fullScreenView == null) {
                fullScreenView = FullScreenTranslationView(context, rootLayout)
            }
            fullScreenView?.setVisible(true, true)
        }
    }
}
