package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.os.IOplusExService
import android.os.RemoteException
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.translator.screen.ScreenTranslationService
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.picker.LanguagePicker
import com.oplus.scanner.screentrans.business.TranslateType
import kotlinx.coroutines.Job
import panel.ResultPanel

/**
 * The screen translation overlay that ScreenTranslationService puts over the screen: a window
 * holding the scan sweep while a region is translated and, once done, the translated picture of
 * that region laid over it. In zone mode the user drags a zone over the screen instead, and its
 * text and translation are shown in a result panel beside the zone.
 */
class ScreenTranslationRootView(val context: Context) : ScreenTranslationToolCapsule.Listener {

    /** One translation of [region]; [onDone] runs on the main thread once [result] is drawn. */
    class Task(
        val type: TranslateType,
        val region: Rect,
        val params: Any?,
        val onDone: () -> Unit,
    ) {
        var result: Bitmap? = null
    }

    private val windowManager: WindowManager = WindowManagerProvider(context).invoke()
    val rootLayout = FrameLayout(context)
    private var attached = false

    var translateType: TranslateType = TranslateType.NONE
    var scanHolder: ScreenTranslationScanHolder? = null
    var fullPanel: ScreenTranslationFullPanel? = null
    /** The task shown, or last asked for. */
    var currentTask: Task? = null

    /** The full-screen task whose translation is under way; null once it is answered. */
    var fullScreenTask: Task? = null
    val translateController = ScreenTranslationController(this)

    /** Whether a finger is on the screen, as the system's input monitor reports it. */
    var hasFingerInScreen = false

    /** The restart that follows a lifted finger. */
    var processUpJob: Job? = null
    val binding = Binding()

    private val exService: IOplusExService? by lazy { OplusExServiceLoader() }
    private val exInputCallback = ScreenTranslationFullExInputCallback(this)

    val toolCapsule = ScreenTranslationToolCapsule(context, this)
    private var languagePicker: LanguagePicker? = null

    /** The language pair that translations are asked in, as the language manager holds it. */
    class LanguageConfig {
        val sourceLanguage: Language
            get() = LanguageManager.getInstance().fromLanguage
        val targetLanguage: Language
            get() = LanguageManager.getInstance().toLanguage
    }

    val languageConfig = LanguageConfig()

    /** Zone mode's selection layer while zone mode is on. */
    var zoneView: ScreenTranslationZoneView? = null
        private set
    private var floatViewTip: FloatViewTip? = null

    /** The panel showing the zone's translation. */
    var resultPanel: ResultPanel? = null
    private val resultPanelListener = ResultPanelListener(this)
    private val layoutParams = createLayoutParams()

    /** The overlay's own controls. */
    inner class Binding {
        /** The screen area of the capsule's controls, where touches are the overlay's own. */
        fun touchRegion(): RectF = toolCapsule.bounds
    }

    fun onCreate() {
        LogUtils2.debug(TAG, "onCreate")
        windowManager.addView(rootLayout, layoutParams)
        attached = true
        scanHolder = ScreenTranslationScanHolder(context, rootLayout)
        // Touches pass through the overlay to the app below; the system's input monitor reports
        // them, so that a touch stops the full-screen translation and lifting the finger renews it.
        try {
            exService?.registerInputEvent(exInputCallback)
        } catch (e: RemoteException) {
            LogUtils2.logError(TAG, "registerInputEvent ${e.message}")
        }
        toolCapsule.setVisible(true)
        toolCapsule.selectStatus = ScreenTranslationToolCapsule.SelectStatus.FULL
    }

    /** A new start of the service: translates the screen again in full-screen mode. */
    fun onStart() {
        if (toolCapsule.selectStatus == ScreenTranslationToolCapsule.SelectStatus.FULL) {
            startFullTranslation()
        } else {
            toolCapsule.selectStatus = ScreenTranslationToolCapsule.SelectStatus.FULL
        }
    }

    /** Stops the translation under way and takes the shown one away. */
    private fun stopTranslation() {
        currentTask = null
        processUpJob?.cancel()
        translateController.cancel()
        scanHolder?.updateVisibility(false, false)
        fullPanel?.setVisible(false)
    }

    override fun onFullSelected(selected: Boolean) {
        if (selected) {
            startFullTranslation()
        } else {
            stopTranslation()
            translateType = TranslateType.NONE
        }
    }

    override fun onZoneSelected(selected: Boolean) {
        if (selected) {
            stopTranslation()
            translateType = TranslateType.ZONE
            showZone()
        } else {
            hideZone(false)
            removeResultPanel(resultPanel)
            translateType = TranslateType.NONE
        }
    }

    /** Puts the zone layer over the screen, with its hint, and lets it take the touches. */
    private fun showZone() {
        if (zoneView != null) return
        val view = ScreenTranslationZoneView(context, {
            floatViewTip?.let(::dismissFloatViewTip)
            floatViewTip = null
            removeResultPanel(resultPanel)
        }, ShowResultPanelReference(this))
        zoneView = view
        rootLayout.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
        floatViewTip = FloatViewTip(context, rootLayout, R.string.screen_translation_zone_tip)
        setTouchable(true)
    }

    /** Takes the zone layer away; the overlay lets touches through again. */
    fun hideZone(animate: Boolean) {
        LogUtils2.debug(TAG, "hideZone $animate")
        floatViewTip?.dismiss()
        floatViewTip = null
        zoneView?.let { rootLayout.removeView(it) }
        zoneView = null
        currentTask = null
        translateController.cancel()
        setTouchable(false)
    }

    /** Opens the result panel beside the zone just chosen and translates the zone. */
    fun showResultPanel() {
        val zone = zoneView?.selectedRect ?: return
        removeResultPanel(resultPanel)
        lateinit var panel: ScreenTranslationResultPanelFree
        panel = ScreenTranslationResultPanelFree(context, object : ScreenTranslationResultPanel.PanelListener {
            override fun onActionFinished() {}

            override fun onCopy() {}

            override fun onDismiss() {
                if (resultPanel === panel) {
                    resultPanel = null
                    zoneView?.clearSelection()
                }
            }
        }, RectF(zone))
        panel.showLoading()
        resultPanelListener.onPanelShown(panel)
    }

    fun onResultPanelShown(panel: ResultPanel) {
        resultPanel = panel
        val zone = zoneView?.selectedRect ?: return
        val task = startTranslation(TranslateType.ZONE, zone, null) {}
        currentTask = task
        translateController.startTask(task)
    }

    fun removeResultPanel(panel: ResultPanel?) {
        if (panel == null) return
        if (resultPanel === panel) resultPanel = null
        panel.dismiss()
    }

    private fun setTouchable(touchable: Boolean) {
        layoutParams.flags = if (touchable) {
            layoutParams.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        } else {
            layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        if (attached) windowManager.updateViewLayout(rootLayout, layoutParams)
    }

    override fun onLanguageSelect() {
        if (languagePicker != null) return
        stopTranslation()
        toolCapsule.languagePickerShowing = true
        languagePicker = LanguagePicker(context).also { picker ->
            picker.setDismissListener(object : LanguagePicker.DismissListener {
                override fun onDismiss(fromSelected: Boolean) {
                    languagePicker = null
                    toolCapsule.languagePickerShowing = false
                    // The screen is translated again into the languages now chosen.
                    if (toolCapsule.selectStatus == ScreenTranslationToolCapsule.SelectStatus.FULL) {
                        startFullTranslation()
                    } else {
                        resultPanel?.let { onResultPanelShown(it) }
                    }
                }
            })
            picker.show()
        }
    }

    override fun onClose() {
        (context as? ScreenTranslationService)?.shutdown()
    }

    /** Translates the focused window as a whole and shows the result over it. */
    fun startFullTranslation() {
        fullPanel?.setVisible(false)
        val params = ScreenTranslationFullParams.create(context)
        val task = startTranslation(TranslateType.FULL, params.region, params) { showFullPanel(params) }
        currentTask = task
        translateController.startTask(task)
    }

    fun startTranslation(type: TranslateType, region: Rect, params: Any?, onDone: () -> Unit): Task {
        translateType = type
        return Task(type, Rect(region), params, onDone)
    }

    fun showFullPanel(params: ScreenTranslationFullParams) {
        val bitmap = currentTask?.result ?: return
        val panel = fullPanel ?: ScreenTranslationFullPanel(context, rootLayout).also { fullPanel = it }
        panel.show(bitmap, params.region)
    }

    fun onDestroy() {
        LogUtils2.debug(TAG, "onDestroy")
        languagePicker?.dismissDialogs()
        languagePicker = null
        hideZone(false)
        removeResultPanel(resultPanel)
        toolCapsule.setVisible(false)
        currentTask = null
        processUpJob?.cancel()
        try {
            exService?.unregisterInputEvent(exInputCallback)
        } catch (e: RemoteException) {
            LogUtils2.logError(TAG, "unregisterInputEvent ${e.message}")
        }
        translateController.cancel()
        scanHolder?.removeFromParent()
        fullPanel?.removeFromParent()
        if (attached) {
            windowManager.removeView(rootLayout)
            attached = false
        }
    }

    private fun createLayoutParams() = WindowManager.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT,
    )

    private companion object {
        private const val TAG = "ScreenTranslationRootView"
    }
}
