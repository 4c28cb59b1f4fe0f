/*
 * Shows a captured photo, detects subjects in it and lets the user open a result for one of them.
 * When the view model emits the bitmap, it is shown in the preview and detection is requested.
 * Detected subjects are filtered on a background thread, where code-type subjects are decoded
 * through scanParser and kept only if decoding succeeds, and are then laid out on the
 * SubjectSelectView. Selecting a code subject dispatches its parsed data right away, while other
 * subjects go through a login check before the result panel opens, receiving the subject list
 * through a disk-cache key. The hasShow, needDefaultShow and hasStartLoginPage flags survive
 * recreation and stop the automatic opening from repeating.
 */
package com.oplus.scanner.ui.`object`.resultpage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.QrType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.OrientationViewManager
import com.oplus.scanner.common.core.observables.PreviewObserverHub
import com.oplus.scanner.common.core.observables.ValueListener
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.core.widgets.subjectview.SubjectSelectListener
import com.oplus.scanner.common.core.widgets.subjectview.SubjectSelectView
import com.oplus.scanner.common.utils.AccountManager
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.applyFitScale
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.MathUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.common.utils.setVisibleWithFade
import com.oplus.scanner.ui.`object`.ObjectIdResources
import com.oplus.scanner.ui.`object`.ObjectLayoutResources
import app.scan.callback.ScanRouter
import app.inject.FieldInjector
import app.core2.CaptureIds
import app.core2.CaptureLayouts
import res.ids.AnimIds
import res.ids.DimenIds
import res.ids.DrawableIds
import res.ids.StringIds
import res.ids.ViewIds
import broadcast.BroadcastHelper
import capture.stack.ActivityStack
import camera.CameraStateManager
import inject.Inject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CaptureActivity : BaseActivity(), ValueListener, SubjectSelectListener {
    companion object {
        // SHOW_KEY 判断是否已经弹出过,当系统内存不足的时候，Activity会被杀掉，重建之后会保留上次杀掉之前的状态
        private const val SHOW_KEY = "SHOW_KEY"
        /**
         * Saved in onSaveInstanceState and read back in onRestoreInstanceState, so that
         * showDefaultSubject does not launch the login page a second time after the activity is
         * recreated.
         */
        private const val START_LOGIN_KEY = "START_LOGIN_KEY"

        /**
         * Intent extra read into resultType; a value of 1 lets checkLogin pass without an account,
         * and a missing extra gives -1.
         */
        const val CAPTURE_RESULT_TYPE = "capture_result_type"
        const val IS_FULL = "is_full"
        const val NEED_SHOW_COMMON_TIPS = "need_show_common_tips"

        const val TAG = "CaptureActivity"

        /**
         * The panel is started with this request code only in object mode; onActivityResult reacts
         * only when this code comes back paired with CENTER_PICTURE_RESULT_CODE.
         */
        const val CENTER_PICTURE_REQUEST_CODE = 1000
        const val CENTER_PICTURE_RESULT_CODE = 1001
    }


    //region variables

    private val headerView by lazy { findViewById<View>(ViewIds.headerView) }
    /**
     * The content layout is inflated into this view in initViews, so the fullscreen flag from the
     * intent fixes the container once; its ConstraintLayout vertical bias is sent to the panel and
     * later reset by onActivityResult.
     */
    private val rootView: ViewGroup by lazy {
        // 全屏与非全屏使用不同的根布局
        val id = if (isFullScreen) {
            CaptureIds.fullRoot
        } else {
            CaptureIds.normalRoot
        }
        findViewById<ViewGroup>(id).apply {
            contentDescription = resources.getString(StringIds.rootDescription)
        }
    }

    private lateinit var viewModel: ResultViewModel
    private var subjectSelectView: SubjectSelectView? = null
    private var previewImage: ImageView? = null
    private var tipsView: TextView? = null

    private val iconSize by lazy {
        resources.getDimensionPixelSize(DimenIds.iconSize)
    }
    private val resultType by lazy {
        intent.getIntExtra(CAPTURE_RESULT_TYPE, -1)
    }
    private val isFullScreen by lazy {
        intent.getBooleanExtra(IS_FULL, false)
    }
    /**
     * needDefaultShow records that an automatic show found no subjects yet, so handleBitmap
     * retries it; hasShow blocks any further automatic show once a panel has started;
     * hasStartLoginPage marks that the login flow was already launched.
     */
    private var needDefaultShow = false
    private var hasShow = false
    private var hasStartLoginPage = false

    private val statusBarHelper = OrientationViewManager()

    private var currentBitmap: Bitmap? = null

    /**
     * Copy-on-write because filterSubjects rewrites it on Dispatchers.Default while the main
     * thread iterates it in handleBitmap, showDefaultSubject and layoutSubjectView, and each
     * iteration works on a snapshot.
     */
    private val subjects = CopyOnWriteArrayList<SubjectInfo>()
    private val codeSubjectTypes = listOf(
        SubjectType.QrCode,    // 二维码
        SubjectType.BarCode,    // 条形码
        SubjectType.DouYinCode,// 抖音码
        SubjectType.TaoBaoCode,// 淘宝码
        SubjectType.AliPayCode,// 支付宝码
        SubjectType.WeChatCode // 微信码
    )
    /**
     * Keyed by subjectIndex. decodeSubject fills it and onSubjectSelected reads it, so a code
     * subject with no entry here does nothing when tapped.
     */
    private val parseDataMap = ConcurrentHashMap<Int, ParseData>()
    /**
     * filterSubjects clears subjects but not this list, so it keeps adding the decoded entries of
     * every detection round; the MULTI branch of onSubjectSelected passes all of them to
     * fetchResults.
     */
    private val scanResults = ArrayList<QBarScanResult>()

    @Inject
    private var scanParser: ScanRouter<UrlParseData, ParseData, QBarScanResult>? = null

    private var loginJob: Job? = null


    /**
     * Applies the header state from the broadcast without a fade; an intent without the extra
     * hides the header.
     */
    private val headerVisibleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val isHeaderVisible = it.getBooleanExtra("is_header_visible", false)
                setHeaderVisible(isHeaderVisible, false)
            }
        }
    }

    private val autoCloseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    //endregion

    //region abstract methods

    protected open fun isCaptureOnly(): Boolean {
        return false
    }

    fun isImmersiveStyle(): Boolean {
        return true
    }

    override fun isTranslucentBars(): Boolean {
        return false
    }

    /**
     * Clears the title, makes the app bar transparent and overrides only the top padding of the
     * toolbar, keeping its other paddings.
     */
    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        statusBarHelper.updateAppBarPosition(this)
        toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.resources.getDimensionPixelSize(DimenIds.toolbarPaddingTop),
            toolbar.paddingRight,
            toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(DrawableIds.navigationBack)
    }

    //endregion

    //region init methods

    private fun initViews(bundle: Bundle?) {
        LayoutInflater.from(this)
            .inflate(ObjectLayoutResources.captureContent, rootView)
        previewImage = findViewById<ImageView>(ObjectIdResources.previewImage).apply {
            setForceDarkAllowed(false)
        }
        tipsView = findViewById<TextView>(CaptureIds.tipsText).apply {
            // The crop tip is shown only in object mode. On a fresh start it keeps its layout
            // visibility, and after recreation it becomes visible only if onSaveInstanceState
            // stored NEED_SHOW_COMMON_TIPS.
            if (!CameraStateManager.isObjectMode()) {
                visibility = View.GONE
            } else {
                if (bundle != null && bundle.getBoolean(NEED_SHOW_COMMON_TIPS)) {
                    visibility = View.VISIBLE
                }
                setText(StringIds.cropTips)
            }
        }
        subjectSelectView = findViewById<SubjectSelectView>(ObjectIdResources.subjectView)
            .apply {
                setSubjectClickCallback(this@CaptureActivity)
            }
    }

    /**
     * The flags are reset here in onCreate, but onRestoreInstanceState runs later in the
     * lifecycle, so after recreation the saved values win over this reset.
     */
    private fun initViewModel() {
        needDefaultShow = false
        hasShow = false
        AppLog.logDebug(
            TAG,
            "initViewModel needDefaultShow=$needDefaultShow hasShow=$hasShow"
        )

        val factory = ResultViewModel.ResultViewModelFactory(application)
        viewModel = ViewModelProvider(this, factory).get(ResultViewModel::class.java)
        observeBitmap()
    }
    //endregion

    //region business methods

    // 过滤识别结果
    private suspend fun filterSubjects(list: List<SubjectInfo>) = withContext(Dispatchers.Default) {
        subjects.clear()
        val subjectList = ArrayList<SubjectInfo>()
        for (subjectInfo in list) {
            val filterSubject = decodeSubject(subjectInfo)
            // Only the first five surviving subjects are kept, but decodeSubject still runs on
            // every entry, so scanResults and parseDataMap can gain entries for subjects that are
            // then dropped.
            if (filterSubject != null && subjectList.size < 5) {
                subjectList.add(filterSubject)
            }
        }
        addSubjects(subjectList)
        addCenterSubject()
    }

    private fun decodeSubject(subjectInfo: SubjectInfo): SubjectInfo? {
        // Code subjects are cropped out of currentBitmap and decoded once. The subject is returned
        // only if the result has a known qrType and a non-empty tag list; otherwise, or with no
        // bitmap or parser, null removes it from the list.
        if (isCodeType(subjectInfo.subjectType)) {
            currentBitmap?.let { bitmap ->
                val decodeBitmap = BitmapUtils.cropSubjectBitmap(
                    bitmap,
                    Rect(
                        subjectInfo.subjectRect.left.toInt(),
                        subjectInfo.subjectRect.top.toInt(),
                        subjectInfo.subjectRect.right.toInt(),
                        subjectInfo.subjectRect.bottom.toInt()
                    ),
                    false
                )
                // 识别一次二维码
                val decodeKey = DiskCacheManager.instanceLazy().putBitmap(decodeBitmap)
                scanParser?.createTask(decodeKey, subjectInfo.subjectType)?.let { result ->
                    if (result.qrType != QrType.UN_KNOW && result.qrTagList.isNotEmpty()) {
                        // 有结果
                        scanResults.addAll(result.qrDecodeList)
                        // Stored under the subject's index so that a later tap in
                        // onSubjectSelected can dispatch it without decoding again.
                        parseDataMap[subjectInfo.subjectIndex] = result.parseData
                        return subjectInfo
                    }
                }
            }
            return null
        }
        // Subjects of any other type pass through unchanged.
        return subjectInfo
    }

    /**
     * An empty list yields false, so addSubjects treats it as "not all QR" and still adds a
     * whole-picture subject in object mode.
     */
    private fun isAllQrCodes(list: List<SubjectInfo>): Boolean {
        if (list.isNotEmpty()) {
            for (subjectInfo in list) {
                if (subjectInfo.subjectType.classifyType != ClassifyType.QR) {
                    return false
                }
            }
            return true
        }
        return false
    }

    private fun isCodeType(type: SubjectType): Boolean {
        return codeSubjectTypes.contains(type)
    }

    /**
     * True only in object mode, when some subject carries cropPictureFlag and is not itself of
     * type Crop; it drives the crop tip in onRestart and onSaveInstanceState.
     */
    private fun hasCropPicture(): Boolean {
        if (CameraStateManager.isObjectMode()
            && subjects.find {
                it.cropPictureFlag
                        && it.subjectType != SubjectType.Crop
            } != null
        ) {
            return true
        }
        return false
    }

    private fun checkLogin(): Boolean {
        if (AccountManager.isLoggedIn(this) || resultType == 1) {
            // 登录
            // 对于商城来说，没登陆和已登陆都可以展开面板
            AppLog.logDebug(
                TAG,
                "islogin or resultType=" + resultType + " only mall no need check login"
            )
            return true
        }
        return false
    }

    /**
     * The observer stores currentBitmap before starting detection, because decodeSubject crops
     * code subjects from that field.
     */
    private fun observeBitmap() {
        // 显示预览图
        viewModel.getBitmap().observe(this,
            CaptureActivity@{ bitmap ->
                if (isFinishingOrDestroyed()) {
                    return@CaptureActivity
                }
                currentBitmap = bitmap
                previewImage?.let {
                    it.setImageBitmap(bitmap)
                }
                observeDetectResult(bitmap)
            })

        viewModel.requestTempBitmap()
    }

    /**
     * A new subjects observer is registered for each bitmap emission, and each one captures that
     * bitmap for handleBitmap.
     */
    private fun observeDetectResult(bitmap: Bitmap) {
        // 识别结果
        viewModel.getSubjects().observe(this,
            CaptureActivity@{
                AppLog.logDebug(TAG, "setDetectResult " + it.size)

                // lifecycleScope runs on the main thread, so handleBitmap returns to the main
                // thread only after filterSubjects has finished its Default-thread work and
                // subjects is complete.
                lifecycleScope.launch {
                    filterSubjects(it) // 内部会切换到 Default 线程，保证顺序调用
                    handleBitmap(bitmap)
                }
            })

        viewModel.requestDetect()
    }

    private fun setHeaderVisible(visible: Boolean, isAnimate: Boolean) {
        headerView.setVisibleWithFade(
            visible = visible,
            fade = isAnimate
        )
    }

    /**
     * Reached from handleBitmap and from onValueChanged(false). It opens the first subject in list
     * order, which in object mode is the whole-picture subject whenever one was added.
     */
    private fun showDefaultSubject() {
        AppLog.logDebug(
            TAG, "showDefaultSubject hasShow=$hasShow " +
                    subjects.size + " " + needDefaultShow +
                    " hasStartLoginPage=" + hasStartLoginPage
        )
        if (hasShow) {
            return
        }

        // Once login has been launched and the user is still not logged in, a second automatic
        // show is skipped so the login page is not pushed again.
        if (hasStartLoginPage && !checkLogin()) {
            AppLog.logDebug(TAG, "current page has start login page")
            return
        }

        val iterator = subjects.iterator()
        if (iterator.hasNext()) {
            val subjectInfo = iterator.next()
            checkLoginToShowResult(subjectInfo, true)
        } else {
            // No subjects yet: handleBitmap checks this flag and tries again after the next
            // detection.
            needDefaultShow = true
        }
    }

    /**
     * Camera mode first passes the subject count and type string to reportDetect, then decides
     * whether to finish or auto-select; every path that does not return lays out the subject views
     * and may auto-show.
     */
    private fun handleBitmap(bitmap: Bitmap) {
        if (isFinishingOrDestroyed()) {
            return
        }

        if (CameraStateManager.isCameraMode()) {
            // 计算自动选中类型码
            DI.preview.reportDetect(
                subjects.size,
                buildTypeCode(subjects),
                2
            )
            // With no subjects the user gets a toast; only capture-only mode then closes the task,
            // and the subject view is not laid out.
            if (subjects.isEmpty()) {
                // 没有待识别物，不退出当前界面
                ToastUtil.showResToast(this@CaptureActivity, StringIds.noSubjectTips)
                if (isCaptureOnly()) {
                    // 如果是只需要拍照就退出，且没有检测结果就直接退出当前界面
                    finishAndRemoveTask()
                }
                return
            }

            // In capture-only mode each subject of type QrCode is handled as a tap and the task
            // closes, whatever else was detected.
            if (isCaptureOnly()) {
                // 如果是只需要拍照就退出，对象是二维码就响应
                subjects.forEach {
                    if (it.subjectType == SubjectType.QrCode) {
                        onSubjectSelected(it)
                    }
                }
                // 且有检测结果就直接退出当前界面
                finishAndRemoveTask()
                return
            }
            // Exactly one subject is selected automatically; with several, the user chooses on the
            // subject view.
            if (subjects.size == 1) {
                // 扫码
                val subject = subjects[0]
                onSubjectSelected(subject)
            }
        }
        // Deferred with post because layoutSubjectView reads imageMatrix, which the ImageView
        // computes while laying out the bitmap it was just given.
        previewImage?.post {
            layoutSubjectView(bitmap)
        }
        if (needDefaultShow || CameraStateManager.isObjectMode()) {
            showDefaultSubject()
        }
    }

    private fun showResultPanel(
        subjectInfo: SubjectInfo,
        fromAutoDefault: Boolean
    ) {
        AppLog.logDebug(TAG, "showResultPanel subjectInfo=$subjectInfo")
        // Ignores a subject that a newer detection round has already removed from the list.
        if (!subjects.contains(subjectInfo)) {
            return
        }

        // The whole list is serialized to JSON and stored under its MD5 hash on a background
        // thread, so the panel gets only the cache key plus the selected index.
        lifecycleScope.launch(Dispatchers.Default) {
            val subjectString = JSON.toJSON(subjects).toString()
            val subjectCache = HashUtils.md5(subjectString)
            DiskCacheManager.instanceLazy().putString(subjectCache, subjectString)
            withContext(Dispatchers.Main) {
                if (isFinishingOrDestroyed()) {
                    return@withContext
                }
                // Set before the panel starts, so neither onValueChanged nor a later detection
                // round opens it a second time automatically.
                hasShow = true
                Scanner.startPanel(
                    this@CaptureActivity,
                    subjectCache,
                    subjectInfo.subjectIndex,
                    isFullScreen,
                    {
                        putBoolean("panel_auto_show", fromAutoDefault)
                        putInt("panel_result_type", resultType)
                        val rootViewParams = rootView.layoutParams as ConstraintLayout.LayoutParams
                        putFloat("panel_image_vertical_bias", rootViewParams.verticalBias)
                    },
                    if (CameraStateManager.isObjectMode()) CENTER_PICTURE_REQUEST_CODE else null
                )
            }
        }
    }

    /**
     * In object mode a placeholder is added when the list is empty, or when every subject is a QR
     * code and none of their centers lies closer than iconSize to the placeholder's center. For
     * example, with an iconSize of 48 a QR code whose distance from the placeholder comes out at
     * 36 keeps the placeholder out.
     */
    private fun addCenterSubject() {
        if (!CameraStateManager.isObjectMode()) {
            return
        }

        // 添加中心占位对象；已有非二维码对象，或与已有二维码中心距离过近时不添加
        val placeholderSubject = viewModel.placeholderSubject()

        val shouldAdd = subjects.isEmpty() || isAllQrCodes(subjects) && placeholderSubject?.let {
            for (subjectInfo in subjects) {
                if (MathUtils.pointDistance(
                        subjectInfo.subjectRect.centerX(),
                        subjectInfo.subjectRect.centerY(),
                        it.subjectRect.centerX(),
                        it.subjectRect.centerY()
                    ) < this@CaptureActivity.iconSize
                ) {
                    return@let false
                }
            }
            return@let true
        } ?: true
        if (shouldAdd) {
            subjects.add(placeholderSubject)
        }
    }

    /**
     * Outside object mode the list is added as is. If the view model has no bitmap, the method
     * returns before adding anything, so that round's detected subjects are lost.
     */
    private fun addSubjects(list: List<SubjectInfo>) {
        val shouldAddList = list.toMutableList()
        if (!CameraStateManager.isObjectMode()) {
            AppLog.logWarn(TAG, "addWholePictureSubject is not object")
            subjects.addAll(shouldAddList)
            return
        }
        if (!isAllQrCodes(list)) {
            // 不全是二维码时添加一个全图对象
            val bitmap = viewModel.getBitmap().value ?: return
            val wholePicture = SubjectInfo.createWholeSubject(bitmap)
            subjects.add(wholePicture)
            // 移除和全图为同个对象的识别的物体
            list.forEach {
                if (SubjectInfo.isSameSubject(wholePicture, it)) {
                    shouldAddList.remove(it)
                }
            }
        }
        subjects.addAll(shouldAddList)
    }

    /**
     * Each code type maps to one digit and every other type to -1; buildTypeCode joins these
     * without separators.
     */
    private fun toResultIndex(type: SubjectType): Int {
        return when (type) {
            SubjectType.BarCode -> 0
            SubjectType.QrCode -> 1
            SubjectType.WeChatCode -> 2
            SubjectType.DouYinCode -> 3
            SubjectType.AliPayCode -> 4
            SubjectType.TaoBaoCode -> 5
            else -> -1
        }
    }
    //endregion

    private fun checkLoginToShowResult(subjectInfo: SubjectInfo, fromAutoDefault: Boolean) {
        if (checkLogin()) {
            showResultPanel(subjectInfo, fromAutoDefault)
        } else {
            loginJob?.cancel()
            // 未登陆吐司提示
            loginJob = lifecycleScope.launch(Dispatchers.Main) {
                try {
                    ToastUtil.showResToastThrottled(this@CaptureActivity, StringIds.loginTips)
                    // The one-second delay lets the toast appear before the login page covers it;
                    // a cancel during this wait ends the job before login is started.
                    delay(1000)
                } catch (e: CancellationException) {
                    // 捕获取消异常并打印日志
                    AppLog.logError(TAG, "checkLoginToShowResult cancel login")
                    return@launch
                }
                try {
                    // Set before login so that showDefaultSubject will not start another login for
                    // this page, including after recreation.
                    hasStartLoginPage = true
                    AccountManager.login(
                        this@CaptureActivity,
                        object : AccountManager.AuthorizeCallback {
                            override fun onAuthorizeResult(isLogin: Boolean) {
                                if (isFinishingOrDestroyed()) {
                                    return
                                }
                                // A failed or declined login leaves the page as it is and opens no
                                // panel.
                                if (isLogin) {
                                    showResultPanel(subjectInfo, fromAutoDefault)
                                }
                            }
                        })
                } catch (e: CancellationException) {
                    // 捕获取消异常并打印日志
                    AppLog.logError(TAG, "checkLoginToShowResult cancel login")
                }
            }

        }
    }

    /**
     * For example, subjects of types QrCode, BarCode and Crop give "10-1".
     */
    private fun buildTypeCode(list: CopyOnWriteArrayList<SubjectInfo>): String {
        val result = StringBuilder()
        for (subjectInfo in list) {
            val resultIndex = toResultIndex(subjectInfo.subjectType)
            result.append(resultIndex.toString())
        }
        return result.toString()
    }

    //region override methods
    override fun finish() {
        super.finish()
        overridePendingTransition(AnimIds.finishEnter, AnimIds.finishExit)
    }

    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()
        overridePendingTransition(AnimIds.finishEnter, AnimIds.finishExit)
    }

    /**
     * Only a center-picture result carrying need_center_picture set to true changes the layout:
     * the root's vertical bias becomes 0.5, which also changes the bias passed to the next panel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLog.logDebug(
            TAG,
            "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode
        )
        if (requestCode == CENTER_PICTURE_REQUEST_CODE && resultCode == CENTER_PICTURE_RESULT_CODE && data != null) {
            if (data.getBooleanExtra("need_center_picture", false)) {
                // 居中
                val params = rootView.layoutParams as ConstraintLayout.LayoutParams
                params.verticalBias = 0.5f
                rootView.layoutParams = params
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logDebug(TAG, "onCreate")

        // 装配对象注入
        FieldInjector.inject(this, if (isCaptureOnly()) 2 else 1)
        scanParser?.attach(this@CaptureActivity)

        setContentView(CaptureLayouts.activityCapture)

        // Rapid clicks are ignored. Both reads of headerView.visibility happen after
        // setHeaderVisible, so the reported value reflects the header state after the toggle call.
        findViewById<View>(CaptureIds.contentArea).setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            setHeaderVisible(!(headerView.visibility == View.VISIBLE), true)
            DI.capture.reportHeaderVisible(!(headerView.visibility == View.VISIBLE))
        }
        // initViews must come first, because the bitmap observer set up in initViewModel writes
        // into previewImage.
        initViews(savedInstanceState)
        initViewModel()

        // 注册广播
        BroadcastHelper.registerReceiver("on_header_visible_change", headerVisibleReceiver)
        BroadcastHelper.registerReceiver("on_auto_close", autoCloseReceiver)
        // 打开扫码结果界面
        DI.capture.reportOpenResultPage()
        ActivityStack.getInstance().register(localClassName, this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // 移除广播
        BroadcastHelper.unregisterReceiver(headerVisibleReceiver)
        BroadcastHelper.unregisterReceiver(autoCloseReceiver)

        ActivityStack.getInstance().unregister(localClassName)

        // Drops the bitmap reference and clears the in-memory part of the disk cache, where
        // decodeSubject stored the cropped code bitmaps; a pending login job is cancelled as well.
        currentBitmap = null
        // 移除二维码Bitmap
        DiskCacheManager.instanceLazy().clearMemoryCache()
        loginJob?.cancel()
    }

    /**
     * Paired with onResume, so onValueChanged is received only while the activity is in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        tipsView?.visibility = View.GONE
        PreviewObserverHub.removeObserver(this@CaptureActivity)
    }

    override fun onRestart() {
        super.onRestart()
        AppLog.logDebug(TAG, "onRestart")
        // After returning from another page, the crop tip is shown only if hasCropPicture finds a
        // cropped subject.
        if (!hasCropPicture()) {
            tipsView?.apply {
                visibility = View.GONE
            }
        } else {
            tipsView?.apply {
                visibility = View.VISIBLE
                setText(StringIds.cropTips)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        hasShow = savedInstanceState.getBoolean(SHOW_KEY)
        hasStartLoginPage = savedInstanceState.getBoolean(START_LOGIN_KEY)
    }

    override fun onResume() {
        super.onResume()
        PreviewObserverHub.addObserver(this@CaptureActivity)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SHOW_KEY, hasShow)
        // Read by initViews on recreation to show the crop tip again.
        if (hasCropPicture()) {
            outState.putBoolean(NEED_SHOW_COMMON_TIPS, true)
        }
        outState.putBoolean(START_LOGIN_KEY, hasStartLoginPage)
        // 移除扫码识别bitmap资源
        lifecycleScope.launch(Dispatchers.Default) {
            DetectTemp.removeTempBitmap()
        }
    }

    override fun onSubjectSelected(subjectInfo: SubjectInfo) {
        DI.capture.reportSubjectClick(subjectInfo.subjectType)
        // Code subjects dispatch their stored parse data with no login check; a MULTI result is
        // replaced by the combined result that fetchResults builds from all of scanResults, and
        // that replacement is dispatched.
        if (isCodeType(subjectInfo.subjectType)) {
            GlobalConfig.securityDetectionExit = false
            val parseData = parseDataMap[subjectInfo.subjectIndex]
            parseData?.let {
                if (parseData.type == ParsedResultType.MULTI) {
                    // 处理多结果情况
                    scanParser?.fetchResults(scanResults)?.let {
                        parseDataMap[subjectInfo.subjectIndex] = it.parseData
                        scanParser?.dispatch(it.parseData)
                    }
                } else {
                    // 分发结果
                    scanParser?.dispatch(parseData)
                }
            }
            return
        }
        // Every other subject needs a login, or a resultType of 1, before the panel opens.
        checkLoginToShowResult(subjectInfo, false)
    }

    /**
     * Only a false value triggers the automatic show, and hasShow keeps it from opening a second
     * time.
     */
    override fun onValueChanged(state: Boolean) {
        AppLog.logDebug(TAG, "onDetectText $state")
        if (!state) {
            showDefaultSubject()
        }
    }
    //endregion

    private fun layoutSubjectView(bitmap: Bitmap) {
        val imageView = previewImage
        subjectSelectView?.setSubjectList(
            subjects,
            imageView?.imageMatrix?.let {
                it.applyFitScale(
                    previewImage,
                    bitmap
                )
            },
            CameraStateManager.isCameraMode()
        )
        // Object mode then also refreshes the subject views.
        if (CameraStateManager.isObjectMode()) {
            subjectSelectView?.refreshSubjectViews()
        }
    }
}
