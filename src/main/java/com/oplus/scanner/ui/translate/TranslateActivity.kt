/*
 * Shows a captured picture, runs recognition and translation on it through
 * TranslateOcrServiceViewModel, and lets the user save the translated image or compare the source
 * and translated text. onCreate builds the preview (image view with the scan overlay on top), the
 * footer menu and the live-data observers. Translation starts only after both the bitmap observer
 * and onLanguageReset have set their flags, and runs again without cache on every language switch.
 * The loading-status observer drives the scan animation, the language switcher fade, the bottom
 * menu fade and a 20-second timeout runnable that is posted before each request. Menu clicks
 * either save the translated bitmap on a worker thread or open a comparison view chosen by network
 * availability.
 */
package com.oplus.scanner.ui.translate

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.OrientationViewManager
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.FileUtils2
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.ui.translate.result.TranslateResultCompareDialog
import com.oplus.scanner.ui.translate.scan.ScanFrameLayout
import com.oplus.scanner.ui.translate.widget.LanguageSwitcher
import com.oplus.scanner.unit.translate.engine.language.LanguageListener
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.panel.TextTranslationPanel
import com.oplus.scanner.unit.translate.engine.panel.TranslatePanelData
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import listener.OnItemClickListener

import app.bralara.AiScenePluginDownloader
import scanner.zoom.ScaleImageView

/**
 * Receives language callbacks from LanguageManager and footer menu clicks through
 * OnItemClickListener.
 */
open class TranslateActivity : BaseActivity(), OnItemClickListener, LanguageListener {

    /**
     * Added to the preview in onCreate beneath translateScan; onBackPressed checks its
     * currentScale to decide whether to leave at once.
     */
    private val translateImageView: ScaleImageView by lazy {
        ScaleImageView(this)
    }
    /**
     * Added to the preview after the image view so it draws on top; releaseScanLayout stops it and
     * detaches it in onDestroy.
     */
    private val translateScan: ScanFrameLayout by lazy {
        ScanFrameLayout(this)
    }
    /**
     * Starts fully transparent and becomes visible only through animateSwitcherAlpha once loading
     * ends; onToolbarReady places it in the toolbar container.
     */
    private val languageSwitcher: LanguageSwitcher by lazy {
        LanguageSwitcher(this).apply {
            alpha = 0f
        }
    }

    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and survives
     * configuration changes.
     */
    private val viewModel: TranslateOcrServiceViewModel by lazy {
        ViewModelProvider(this)[TranslateOcrServiceViewModel::class.java]
    }

    companion object

    /**
     * Set in the start callback of startScanAnim and cleared only in releaseScanLayout; while
     * true, later loading phases resume the overlay through showScanAnim instead of starting a new
     * scan.
     */
    private var isScanning = false

    /**
     * Read once from the intent, defaulting to 0, and handed to the view model at the end of
     * onCreate.
     */
    private val rotationAngle by lazy {
        intent.getIntExtra("translate_rotation_angle", 0)
    }

    /**
     * Assigned in onCreate from the first entry of the configuration's locale list.
     */
    private lateinit var locale: Locale

    /**
     * Keeps the last opened panel so a new opening and onPause can dismiss it, and so
     * startScanAnim can skip while its dialog is showing.
     */
    private var translatePanel: TextTranslationPanel? = null
    /**
     * Created on first use; translateBitmap queries it on the IO dispatcher before every request.
     */
    private val pluginDownloader by lazy {
        AiScenePluginDownloader("ai_omni")
    }

    /**
     * Assigned in onCreate from the inflated footer; as a lateinit property, any access before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var menuView: COUINavigationView
    private lateinit var preview: ViewGroup

    /**
     * Mirrors the last value received from the loading-status observer.
     */
    private var isLoading = false
    /**
     * Positions the app bar in onToolbarReady and reacts to configuration changes.
     */
    private val mainPageHelper = OrientationViewManager()

    /**
     * Gives the anonymous ResizeCallback in onBackPressed a direct call to the activity's
     * inherited back handling, because super inside an object expression refers to the object's
     * own supertype.
     */
    private fun superOnBackPressed() = super.onBackPressed()

    /**
     * 展示扫描动画
     */
    private fun showScanAnim() {
        // Reveals the overlay and keeps its current animation running, used when a scan was
        // already started in an earlier loading phase.
        translateScan.visibility = View.VISIBLE
        translateScan.keepScanAnim {}
    }

    /**
     * 关闭动画
     */
    private fun pauseScanAnim() {
        // Hides and pauses the overlay without clearing isScanning, so the next loading phase
        // resumes it rather than starting over.
        translateScan.visibility = View.GONE
        translateScan.pauseScanAnim {}
    }

    /**
     * This flag and isLanguageLoaded together gate translateBitmap; each is set once by its own
     * callback.
     */
    private var isBitmapLoaded = false
    private var isLanguageLoaded = false
    private var bitmap: Bitmap? = null

    private fun saveBitmapToGallery(bitmap: Bitmap) {
        // The display name is the prefix followed by a 14-digit local-time stamp from the
        // yyyyMMddHHmmss pattern.
        val uri = FileUtils2.saveBitmapToGallery(
            this, bitmap,
            "translate_pic_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        )

        // The report is made whether or not the save returned a uri.
        DI.translate.saveTranslatePic()

        // Runs on the WorkExecutor thread, so the toast is posted to the main thread 400 ms later
        // and only if the save produced a uri and the activity is still alive.
        if (uri != null && !isFinishing && !isDestroyed) {
            ThreadUtils.postToMainDelayed({
                showSaveSuccessToast()
            }, 400)
        }
    }

    private fun showSaveSuccessToast() {
        ToastUtil.showTextToast(this, getString(R.string.save_image_successfully))
    }

    /**
     * 显示编辑菜单栏
     *
     * @param display 是否显示
     */
    private fun setEditMenuVisible(display: Boolean) {
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "set edit menu display = $display")
        // The two early returns make repeated calls with the same value a no-op instead of
        // restarting the fade.
        if (!display && menuView.visibility == View.GONE) {
            return  // 不处于可见状态，就不播放隐藏动画了
        } else if (display && menuView.visibility == View.VISIBLE) {
            return  // 如果已经可见，就不播放显示动画了
        }

        val animation = if (display) {
            AlphaAnimation(0f, 1f) // 从完全透明到完全不透明
        } else {
            AlphaAnimation(1f, 0f) // 从完全不透明到完全透明
        }

        animation.duration = 300 // 设置动画持续时间为300毫秒
        // onAnimationStart makes the menu visible so a fade-in is drawn; on hide the menu stays
        // visible through the fade and becomes GONE only in onAnimationEnd.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                menuView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!display) {
                    menuView.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        menuView.startAnimation(animation)
    }

    /**
     * Fades the language switcher over 500 ms with linear timing.
     */
    @SuppressLint("Recycle")
    private fun animateSwitcherAlpha(display: Boolean) {
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "set switcher display = $display")
        // The guards compare exact alpha values; because the animator always starts from 0 or 1, a
        // call made halfway through a fade, say at alpha 0.4 with display true, jumps back to 0
        // and fades up again.
        if (!display && languageSwitcher.alpha == 0f) {
            return  // 不处于可见状态，就不播放隐藏动画了
        } else if (display && languageSwitcher.alpha == 1f) {
            return  // 如果已经可见，就不播放显示动画了
        }

        val animator = if (display) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }

        animator.interpolator = LinearInterpolator()
        animator.duration = 500
        animator.addUpdateListener {
            updateSwitcherAlpha(it)
        }
        animator.start()
    }

    /**
     * animatedValue holds a Float because the animator was built with ofFloat.
     */
    private fun updateSwitcherAlpha(animation: ValueAnimator) {
        languageSwitcher.alpha = animation.animatedValue as Float
    }

    private fun startScanAnim() {
        // A recycled or absent bitmap, or a panel dialog already on screen, skips the scan
        // animation.
        if (bitmap?.isRecycled == true) {
            return
        }

        val curBitmap = bitmap ?: return
        translatePanel?.let {
            if (it.isDialogShowing()) {
                LogUtils2.logWarn("TranslateEngine.TranslateActivity", "isTranslatePanelShowing")
                return
            }
        }

        // Posting to the image view defers the work until after layout, so calculateScaleFactor
        // sees the measured width and height rather than 0.
        translateImageView.post {
            runScanAnim(curBitmap)
        }
    }

    private fun runScanAnim(bitmap: Bitmap) {
        // 当缩放和平移相关信息
        val curScale = calculateScaleFactor(translateImageView, bitmap)

        translateScan.visibility = View.VISIBLE
        // The fallback scale of 1.0 is used only when calculateScaleFactor returns null.
        translateScan.startScanAnim(bitmap, curScale ?: 1.0f) {
            isScanning = true
        }
    }

    /**
     * Runs only once both flags are set, so whichever of the bitmap observer and onLanguageReset
     * arrives second triggers the first translation; initial calls pass useCache true, language
     * switches pass false.
     */
    private fun translateBitmap(useCache: Boolean) {
        if (isBitmapLoaded && isLanguageLoaded) {
            lifecycleScope.launch {
                val needDownloadAiEngine = withContext(Dispatchers.IO) {
                    pluginDownloader.checkNeedDownload()
                }
                // When the plugin still needs downloading, the activity sets result code 1001 and
                // finishes so the caller handles the download; finish also releases view-model
                // data.
                if (needDownloadAiEngine) {
                    LogUtils2.logWarn("TranslateEngine.TranslateActivity", "translateBitmap, need download ai engine")
                    setResult(1001)
                    finish()
                } else {
                    LogUtils2.logDebug("TranslateEngine.TranslateActivity", "translateBitmap, start translateTimeOutRunnable")
                    // 启动翻译超时定时任务，超时取消翻译
                    ThreadUtils.postToMainDelayed(translateTimeOutRunnable, 20 * 1000)
                    viewModel.translateBitmap(useCache)
                }
            }
        }
    }

    /**
     * Kept as one field so the same Runnable instance is both posted and removed; removal matches
     * on that instance.
     */
    private val translateTimeOutRunnable = Runnable {
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "translateTimeOutRunnable translateTimeOut")
        // 取消翻译
        viewModel.cancelTranslate()
    }

    private fun updateMenuIcons() {
        // One flag drives icons, text colour and the enabled state of both the save and compare
        // items together.
        val hasTranslateResult = viewModel.hasValidResult()
        val saveItem = menuView.menu.findItem(R.id.foot_menu_save_pic)
        val translateItem = menuView.menu.findItem(R.id.translate_menu)

        // 根据结果状态切换图标和文字颜色
        if (hasTranslateResult) {
            saveItem.setIcon(R.drawable.ic_detail_save_green)
            translateItem.setIcon(R.drawable.ic_detail_translate_green)
            menuView.itemTextColor = ColorStateList.valueOf(getColor(R.color.menu_item_text_enabled))
        } else {
            saveItem.setIcon(R.drawable.ic_detail_save)
            translateItem.setIcon(R.drawable.ic_detail_translate)
            menuView.itemTextColor = ColorStateList.valueOf(getColor(R.color.menu_item_text_disabled))
        }

        // 设置启用状态
        saveItem.isEnabled = hasTranslateResult
        translateItem.isEnabled = hasTranslateResult
    }

    fun isImmersiveStyle(): Boolean = true

    override fun isTranslucentBars(): Boolean = false

    /**
     * Clears the title and makes the app bar transparent so only the language switcher shows over
     * the image, then applies the top padding from dimensions.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        mainPageHelper.updateAppBarPosition(this)
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.resources.getDimensionPixelSize(R.dimen.toolbar_padding_top),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back)
        // The safe call skips adding the switcher when the layout has no toolbar_container.
        findViewById<ConstraintLayout>(R.id.toolbar_container)?.addView(
            languageSwitcher, ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * Adds the bottom inset to the base menu height and pads the menu by the same amount; for
     * example a 150 px base height with a 60 px inset gives 210 px height and 60 px bottom
     * padding, keeping items above the inset. Null layout params leave the menu unchanged.
     */
    override fun applyWindowInsets(insets: Insets) {
        menuView.layoutParams?.apply {
            height =
                resources.getDimensionPixelSize(R.dimen.bottom_menu_height) + insets.bottom
            menuView.setPadding(
                menuView.paddingLeft,
                menuView.paddingTop,
                menuView.paddingRight,
                insets.bottom
            )
            menuView.requestLayout()
        }
    }

    /**
     * Returns the fit-inside scale, the smaller of the two axis ratios; a 1080x1920 view and a
     * 2160x2880 bitmap give 0.5 and about 0.667, so 0.5. Before layout the view size is 0 and the
     * result is 0.
     */
    fun calculateScaleFactor(view: ImageView?, bitmap: Bitmap?): Float? {
        if (view == null || bitmap == null) {
            return null
        }

        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()

        val bitmapWidth = bitmap.width.toFloat()
        val bitmapHeight = bitmap.height.toFloat()

        val scaleX = viewWidth / bitmapWidth
        val scaleY = viewHeight / bitmapHeight

        return minOf(scaleX, scaleY)
    }

    /**
     * Called from the bitmap observer after a post, so the passed width and height are the
     * measured image view size.
     */
    fun showBitmapInScan(bitmap: Bitmap, width: Int, height: Int) {
        translateScan.preLoadScanAnim(bitmap, width, height)
    }

    /**
     * Retranslates without cache, then reports the click and the names of the new source and
     * target languages; translateBitmap still does nothing until both load flags are set.
     */
    override fun onLanguageChanged() {
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "on language switched")
        // 切换语言
        translateBitmap(false)
        // 上报语言切换操作（源语言、目标语言）
        DI.translate.clickSwitchLanguage()
        val sourceLanguage = resources.getString(LanguageManager.getInstance().fromLanguage.nameResId)
        val targetLanguage = resources.getString(LanguageManager.getInstance().toLanguage.nameResId)
        DI.translate.switchLanguage(sourceLanguage, targetLanguage)
    }

    /**
     * Every exit path, including the plugin-download path in translateBitmap, releases view-model
     * data and plays the exit transition.
     */
    override fun finish() {
        super.finish()
        viewModel.releaseData()
        overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // The exact comparison with 1.0 means any zoom, however small, first animates the image
        // back to its fitted view and then leaves in onResizeEnd, so one back press both resets
        // zoom and exits.
        if (translateImageView.currentScale == 1.0f) {
            superOnBackPressed()
            return
        }
        translateImageView.resetToView(object : ScaleImageView.ResizeCallback {
            override fun onResizeStart() {}

            override fun onResizeEnd() {
                superOnBackPressed()
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the switcher's layout direction and lets mainPageHelper adjust to the new
        // configuration.
        languageSwitcher.applyLayoutDirection()
        mainPageHelper.onActivityConfigurationChanged(this, newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LanguageManager.getInstance().addLanguageListener(this)

        setContentView(R.layout.activity_translate)
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        // The image ignores touches until the first loading phase ends, when the loading observer
        // turns this off.
        translateImageView.setNotResponseTouch(true)

        findViewById<ViewGroup>(R.id.content_container).setBackgroundResource(R.color.translate_content_background)

        this.preview = findViewById<ViewGroup>(R.id.preview).apply {
            addView(
                translateImageView,
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // addView throws IllegalStateException for a child that already has a parent, so an
            // earlier attachment to this container is removed first.
            if (indexOfChild(translateScan) != -1) {
                removeView(translateScan)
            }

            addView(
                translateScan,
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // The overlay stays hidden until a loading phase starts the scan.
            translateScan.visibility = View.GONE
        }

        // 加载 footer 布局到 rl_footer
        val footerView = LayoutInflater.from(this).inflate(
            R.layout.layout_translate_footer,
            findViewById<ViewGroup>(R.id.rl_footer) // footMenuView 的父容器
        )

        // Reads the primary locale of the current configuration.
        locale = resources.configuration.locales[0]

        // Only single taps are handled: they ask the view model to switch the displayed bitmap,
        // which comes back through getShowBitmapLiveData.
        translateImageView.setImageStatusListener(object : ScaleImageView.ImageStatusListener {
            override fun onMatrixChanged(matrix: Matrix) {}

            override fun onTouchEvent(event: MotionEvent) {}

            override fun onSingleTapConfirmed(event: MotionEvent) {
                viewModel.toggleShowBitmap()
            }
        })

        // 获取 footMenuView
        menuView = footerView.findViewById(R.id.foot_menu_view)

        menuView.background = getDrawable(R.drawable.detail_menu_bg)

        // 禁用原生分割线
        @Suppress("RestrictedApi")
        menuView.getDividerView()?.visibility = View.GONE

        BottomNavBinder(menuView, this)

        // Stores the bitmap, preloads it into the overlay once the image view is laid out, marks
        // the bitmap as loaded and tries a cached translation.
        viewModel.getBitmapLiveData().observe(this) {
            LogUtils2.logDebug("TranslateEngine.TranslateActivity", "on bitmap loaded")
            bitmap = it
            lifecycleScope.launch(Dispatchers.IO) {
                translateImageView.post {
                    showBitmapInScan(
                        it,
                        translateImageView.width,
                        translateImageView.height
                    )
                }
            }
            isBitmapLoaded = true
            translateBitmap(true) // 开始翻译
        }

        // Each emission, including those caused by tap toggles, reports both language names with
        // the value 1, shows the bitmap and refreshes the menu icons.
        viewModel.getShowBitmapLiveData().observe(this) {
            lifecycleScope.launch {
                // 上报语言选择
                val sourceLanguage = resources.getString(LanguageManager.getInstance().fromLanguage.nameResId)
                val targetLanguage = resources.getString(LanguageManager.getInstance().toLanguage.nameResId)
                DI.translate.enterTranslate(sourceLanguage, targetLanguage, 1)
                translateImageView.setImageBitmap(it)
                updateMenuIcons()
            }
        }

        // True disables the switcher, starts or resumes the scan and hides the menu; false clears
        // the timeout, re-enables the switcher, hides the scan, enables touch and shows the menu
        // only when a translated string exists.
        viewModel.getLoadingStatusLiveData().observe(this) {
            LogUtils2.logDebug("TranslateEngine.TranslateActivity", "on loading status changed = $it")
            // 修改语言切换器的可见性
            animateSwitcherAlpha(!it)
            // 开启或关闭扫描动画
            if (it) {
                languageSwitcher.setSwitcherEnable(false)
                // 如果正在扫描，则直接显示动画
                if (isScanning) {
                    showScanAnim()
                } else {
                    startScanAnim()
                }
                setEditMenuVisible(false)
                isLoading = true
            } else {
                LogUtils2.logDebug("TranslateEngine.TranslateActivity", "loading finish remove translateTimeOutRunnable")
                // 拿到结果移除超时定时任务
                ThreadUtils.removeMainCallbacks(translateTimeOutRunnable)

                languageSwitcher.setSwitcherEnable(true)
                pauseScanAnim()
                translateImageView.setNotResponseTouch(false)
                // 有翻译结果时显示编辑菜单栏
                if (viewModel.getPageState() != null && viewModel.getPageState()?.translateString != null) {
                    this.setEditMenuVisible(true)
                }
                isLoading = false
            }
        }

        // OCR errors map ENGINE_NOT_READY to the retry message and everything else to the OCR
        // error; any other error type is mapped by its translation code, with unlisted codes
        // falling back to the generic translation error. The toast is throttled.
        viewModel.getErrorData().observe(this) { result ->
            LogUtils2.logError("TranslateEngine.TranslateActivity", "getShowToast observe $result")
            val resId = when (result.first) {
                Constants.ErrorType.OcrType -> {
                    // OCR 返回码
                    if (result.second == Constants.OcrResultCode.ENGINE_NOT_READY.code) {
                        R.string.network_error_retry
                    } else {
                        R.string.ocr_error
                    }
                }
                else -> {
                    //翻译返回码
                    when (result.second) {
                        Constants.TranslateResultCode.NO_NETWORK.code -> {
                            R.string.network_request_fail
                        }
                        Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code -> {
                            R.string.omni_net_work_error
                        }
                        Constants.TranslateResultCode.OFFLINE_PACKAGE_NOT_EXIST.code -> {
                            R.string.offline_package_error
                        }
                        Constants.TranslateResultCode.PARAMS_ERROR.code -> {
                            R.string.tips_error
                        }
                        else -> {
                            R.string.translate_error
                        }
                    }
                }
            }

            ToastUtil.showResToastThrottled(this, resId)
        }

        // Rotation is passed only after every observer is registered.
        viewModel.setRotation(rotationAngle)
    }

    /**
     * Removes the timeout, unregisters from LanguageManager so no language callback arrives
     * afterwards, releases the translate manager, closes the picker and tears down the scan
     * overlay.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "destroy remove translateTimeOutRunnable")
        // 拿到结果移除超时定时任务
        ThreadUtils.removeMainCallbacks(translateTimeOutRunnable) // 取消超时检查

        LanguageManager.getInstance().removeLanguageListener(this)
        TranslateManager.getInstance().release()

        languageSwitcher.dismissPicker()
        releaseScanLayout()
    }

    /**
     * Clears isScanning, stops the overlay animation and detaches it from the preview if still
     * attached.
     */
    private fun releaseScanLayout() {
        isScanning = false
        translateScan.stopScanAnim()
        if (preview.indexOfChild(translateScan) != -1) {
            preview.removeView(translateScan)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any open translation panel when the activity leaves the foreground.
        translatePanel?.dismissPanel(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The temporary bitmap is removed on the IO dispatcher, away from the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            DetectTemp.removeTempBitmap()
        }
    }

    /**
     * Marks the languages as loaded, refreshes the switcher widths and tries a cached translation,
     * which starts only if the bitmap has already arrived.
     */
    override fun onLanguageReset() {
        LogUtils2.logDebug("TranslateEngine.TranslateActivity", "on language loaded")
        isLanguageLoaded = true
        languageSwitcher.refreshWidths()
        translateBitmap(true)
    }

    override fun onItemClick(item: MenuItem) {

        when (item.itemId) {
            R.id.foot_menu_save_pic -> {
                // Saving ignores clicks within 1000 ms of the previous one and uses only a
                // translated bitmap that is not recycled, writing it on a worker thread.
                if (ClickGuard.isRapidClickWithin(1000)) return
                viewModel.getPageState()?.translateBitmap?.let { bitmap ->
                    if (!bitmap.isRecycled) {
                        WorkExecutor.execute {
                            saveBitmapToGallery(bitmap)
                        }
                    }
                }
            }

            R.id.translate_menu -> {
                // The compare click is reported before the data check, so it is counted even when
                // the error toast follows.
                DI.translate.clickTranslateCompare()
                if (viewModel.getPageState() == null || viewModel.getPageState()?.translateString == null) {
                    LogUtils2.logWarn("TranslateEngine.TranslateActivity", "translate data error!")
                    ToastUtil.showResToast(this, R.string.translate_data_error)
                    return
                }

                if (ClickGuard.isRapidClick()) {
                    return
                }

                val translateData = viewModel.getPageState() ?: return
                // With a network the unified TextTranslationPanel is used; otherwise
                // TranslateResultCompareDialog shows the page state directly.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    LogUtils2.logInfo("TranslateEngine.TranslateActivity", "open translate unit panel")
                    DI.translate.enterUnifiedTranslate(packageName)

                    // Any earlier panel is dismissed before the new one replaces it in
                    // translatePanel.
                    translatePanel?.dismissPanel(true)

                    val textTranslationPanel = TextTranslationPanel(this)

                    DI.translate.bilingualPanelExposure()

                    textTranslationPanel.show(
                        resources.getString(R.string.translate_panel_title),
                        R.style.TranslatePanelTheme,
                        null
                    )
                    textTranslationPanel.updateTranslateData(
                        buildTranslateParams(),
                        Constants.TranslateResultCode.SUCCESS.code
                    )

                    translatePanel = textTranslationPanel
                } else {
                    LogUtils2.logInfo("TranslateEngine.TranslateActivity", "open translate old version panel")
                    TranslateResultCompareDialog(this, translateData).show() // 兜底
                }
            }

            else -> {
                // nothing
            }
        }
    }

    /**
     * Uses the page state's languages when set, falling back to LanguageManager's current pair;
     * without a page state the texts are null. The return inside apply returns from the whole
     * function.
     */
    private fun buildTranslateParams(): TranslatePanelData {
        viewModel.getPageState()?.apply {
            val fromLanguage = fromLanguage ?: LanguageManager.getInstance().fromLanguage
            val toLanguage = toLanguage ?: LanguageManager.getInstance().toLanguage
            return TranslatePanelData(
                fromText = srcString,
                toText = translateString,
                fromLanguage = fromLanguage,
                toLanguage = toLanguage
            )
        }
        return TranslatePanelData(
            fromText = null,
            toText = null,
            fromLanguage = LanguageManager.getInstance().fromLanguage,
            toLanguage = LanguageManager.getInstance().toLanguage
        )
    }
}
