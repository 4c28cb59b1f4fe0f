/*
 * Runs the translate tab of the scanner home page: while the preview is live, camera frames go to
 * a document-tracking view model and the detected quad is drawn on either a plain rect view or an
 * animated COE view, chosen by device tier. On a shutter press, the bitmap is published to the
 * view model and comes back through the shut-rect observer. It is then rectified on IO, saved as a
 * cached JPEG plus thumbnail, exposed through FileProvider, and handed to the external translation
 * app with read grants. Resume and pause toggle tracking, stop releases track data, and onStart or
 * result code 1001 re-check the rectifier plugin.
 */
package com.oplus.scanner.ui.translate

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import capture.stack.CaptureDispatcher
import device.DeviceLevelUtils
import views.ViewIds
import app.bralara.AiScenePluginDownloader
import app.scanner.result.Nv21Data
import pagestate.DocumentEventTracker
import res.ids.StringIds
import com.oplus.scanner.common.core.mainpage.MainPageFragment
import com.oplus.scanner.common.core.observables.PreviewObservable
import com.oplus.scanner.common.core.observables.ScanStateListener
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.RotationHelper
import com.oplus.scanner.ui.translate.common.COEView
import com.oplus.scanner.ui.translate.common.DetectDocumentData
import com.oplus.scanner.ui.translate.common.DocRectifierHolder
import com.oplus.scanner.ui.translate.common.DocRectificationHelper
import com.oplus.scanner.ui.translate.common.DocumentTrackRectView
import com.oplus.scanner.ui.translate.common.DocumentTrackViewModel
import com.oplus.scanner.ui.translate.common.SdkContextHolder
import com.oplus.scanner.ui.translate.common.ShutDocumentRectData
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself with PreviewObservable in onCreateView and unregisters in onDestroyView, so
 * scan-state callbacks only arrive while a view exists.
 */
class TranslateMainPageFragment : MainPageFragment(), ScanStateListener {

    /**
     * True only between onResume and onPause/onStop; it gates both frame detection and quad
     * drawing, so quads posted by the view model after a pause are not drawn.
     */
    private var isPreviewEnable = false
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var coeView: COEView? = null
    private var documentTrackRectView: DocumentTrackRectView? = null
    /**
     * A fresh listener is built in every onStart and dropped in onStop; onPause and onResume only
     * disable and enable the current instance.
     */
    private var orientationListener: OrientationListener? = null

    // 设备性能等级，低于 3 且非低配置设备时使用 COE 动效
    private var deviceLevel: Int = 0

    /**
     * Stays -1 until the listener gets its first known reading; after that it holds the stabilized
     * rotation.
     */
    private var currentOrientation = -1

    override fun getSpanCount() = StringIds.translate

    /**
     * Passes the given intent through unchanged and discards the result; it is registered in
     * onViewCreated only when the onCreate launcher is missing.
     */
    private val passThroughContract = object : ActivityResultContract<Intent, Unit>() {
        override fun createIntent(context: Context, input: Intent): Intent = input

        override fun parseResult(resultCode: Int, intent: Intent?) {}
    }

    /**
     * Created lazily on first access; every caller checks supportsImageTranslation first, so the
     * view model is never built when the feature is off.
     */
    private val mDocumentTrackViewModel: DocumentTrackViewModel by lazy {
        ViewModelProvider(this).get(
            DocumentTrackViewModel::class.java
        )
    }

    //进入后首次绘制框时 彩现
    private var isFirstDrawDocumentRect = true

    // 文档矫正
    private val docRectificationHelper by lazy {
        DocRectificationHelper()
    }

    // 是否支持图片翻译
    private val supportsImageTranslation: Boolean by lazy {
        checkImageTranslationSupport()
    }

    // 是否为低配置设备
    private val isLightLowDevice: Boolean by lazy {
        // Yields false if the fragment has no context at first access, and that value is then
        // cached for the fragment's life.
        context?.let { PkgUtils.isLight(it) || PkgUtils.isHighLight(it) } == true
    }

    /**
     * A single downloader instance serves both the delayed check in onStart and the re-check after
     * the translate page returns 1001.
     */
    private val aiScenePluginDownLoader by lazy { AiScenePluginDownloader("ai_omni") }

    override fun getHintResId() = StringIds.translate

    override fun trackPageView() {
        super.trackPageView()
        DocumentEventTracker.reportPage(8)
    }

    override fun loadContent() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity-result registration must happen before the fragment reaches STARTED, so it is
        // done here; result codes other than 1001 are only logged.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            AppLog.logDebug(TAG, "registerForActivityResult ${it.resultCode}")
            when (it.resultCode) {
                // 翻译页返回 1001 时重新检查插件
                1001 -> {
                    checkPluginUpdate()
                }
            }
        }
        // Read once per fragment; together with isLightLowDevice it picks the rect view (level 3
        // or higher, or a light device) or the COE animation.
        deviceLevel = DeviceLevelUtils.getDeviceLevel(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            // The tracking layout is added to the base frame only when image translation is
            // supported; initView looks up its views under the same condition.
            if (this is ViewGroup && supportsImageTranslation) {
                val flFrame = findViewById<ViewGroup>(ViewIds.layout)
                inflater.inflate(TranslateLayoutIds.documentTrackLayout, flFrame)
            }
            this?.let {
                initView(it)
            }
            PreviewObservable.addObserver(this@TranslateMainPageFragment)
        }
    }

    private fun initView(view: View) {
        // 根据支持情况显示/隐藏图片翻译相关View
        if (supportsImageTranslation) {
            coeView = view.findViewById(TranslateViewIds.coeView)
            coeView?.initCoe()

            documentTrackRectView = view.findViewById(TranslateViewIds.documentTrackRectView)
            // This same condition is repeated in onPause, onStop and updateTrackRectUI, so keep
            // all four in sync, or the hidden view gets drawn or reset instead of the visible one.
            if (isLightLowDevice || deviceLevel >= 3) {
                coeView?.visibility = View.INVISIBLE
                documentTrackRectView?.visibility = View.VISIBLE
            } else {
                coeView?.visibility = View.VISIBLE
                documentTrackRectView?.visibility = View.INVISIBLE
            }

            bindViewModel()
        }
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed and are
     * attached again on the next onCreateView.
     */
    private fun bindViewModel() {
        if (supportsImageTranslation) {
            mDocumentTrackViewModel.getDetectedQuad.observe(
                viewLifecycleOwner,
                Observer<IntArray?> { quad ->
                    if (isPreviewEnable) {
                        updateTrackRectUI(quad)
                    }
                })

            // 闪快之后的根据拍摄的图片检查点数矫正
            mDocumentTrackViewModel.getShutRectData.observe(
                viewLifecycleOwner,
                Observer { shutDocumentData ->
                    // releaseTrackData posts null on stop; there is nothing to translate then.
                    shutDocumentData ?: return@Observer
                    // shutDocument switches to IO for its own work, so launching it on Main keeps
                    // the final activity start on the UI thread.
                    lifecycleScope.launch(Dispatchers.Main) {
                        shutDocument(shutDocumentData)
                    }
                })
        }
    }

    /**
     * 是否支持 图片翻译
     */
    private fun checkImageTranslationSupport(): Boolean {
        // Reads an integer metadata flag from the translate app's manifest. Only a value of 1
        // enables the feature: 0, missing metadata or a missing app all yield false.
        return try {
            val packageManager = SdkContextHolder.getContext().packageManager
            val ai = packageManager.getApplicationInfo(
                "com.coloros.translate",
                PackageManager.GET_META_DATA
            )
            val metaData = ai.metaData
            val supports = metaData?.getInt("support_image_translation") == 1
            AppLog.logDebug(
                TAG,
                "checkImageTranslationSupport: supportsImageTranslation=$supports"
            )
            supports
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.logErrorWithCause(
                TAG,
                "checkImageTranslationSupport error (NameNotFoundException): ${e.message}",
                e
            )
            false
        } catch (e: SecurityException) {
            AppLog.logErrorWithCause(
                TAG,
                "checkImageTranslationSupport error (SecurityException): ${e.message}",
                e
            )
            false
        }
    }

    private fun checkPluginUpdate() {
        // When the download succeeds, the rectifier model is initialised again on IO; a failure is
        // silently ignored, and the model from onViewCreated stays in use.
        aiScenePluginDownLoader.checkPrivacyAndStartDownload(object : AiScenePluginDownloader.ResultListener {
            override fun onSuccess() {
                AppLog.logDebug(TAG, "PluginDownloaderListener onSuccess")
                lifecycleScope.launch(Dispatchers.IO) {
                    DocRectifierHolder.initModel()
                }
            }

            override fun onFailed() {}
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (supportsImageTranslation) {
            // Guarded so that the lazy view model is not created just to be released when the
            // feature is off.
            mDocumentTrackViewModel.release()
        }
        PreviewObservable.removeObserver(this@TranslateMainPageFragment)
    }

    /**
     * Always reports the tab as active, whatever its lifecycle state.
     */
    override fun isActive(): Boolean {
        return true
    }

    override fun onPause() {
        super.onPause()
        AppLog.logDebug(TAG, "translate fragment onPause")
        isPreviewEnable = false
        if (supportsImageTranslation) {
            mDocumentTrackViewModel.setTrackEnabled(false)
            // Stops only the view that initView made visible: the rect view is reset, or the COE
            // animation is stopped.
            if (isLightLowDevice || deviceLevel >= 3) {
                documentTrackRectView?.reset()
            } else {
                coeView?.stopCoeAnim()
            }
        }
        orientationListener?.disable()
    }

    override fun onResume() {
        super.onResume()
        isPreviewEnable = true
        if (supportsImageTranslation) {
            mDocumentTrackViewModel.setTrackEnabled(true)
            // With auto-correct off, any quad left from before the pause is cleared; handleEvent
            // keeps it cleared on every frame.
            if (!isAutoCorrectEnabled()) {
                updateTrackRectUI(null)
            }
        }
        orientationListener?.enable()

        CaptureDispatcher.pause()
    }

    override fun onStart() {
        super.onStart()
        // Orientation tracking restarts with each start; currentOrientation keeps its last value
        // across a stop.
        orientationListener = OrientationListener(context).also { it.enable() }
        // 延迟 500ms 后检查插件更新
        lifecycleScope.launch(Dispatchers.IO) {
            // The plugin check waits 500 ms and runs on IO in lifecycleScope, so it is cancelled
            // if the fragment is destroyed before then.
            delay(500L)
            checkPluginUpdate()
        }
    }

    override fun onStop() {
        AppLog.logDebug(TAG, "translate fragment onStop")
        super.onStop()
        isPreviewEnable = false
        orientationListener?.disable()
        orientationListener = null
        if (supportsImageTranslation) {
            mDocumentTrackViewModel.releaseTrackData()
            if (isLightLowDevice || deviceLevel >= 3) {
                // Stopping resets the same visible view as onPause, after the view model's track
                // data is released.
                documentTrackRectView?.reset()
            } else {
                coeView?.stopCoeAnim()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //透传contract
        if (launcher == null) {
            // onCreate normally assigns the launcher already, so this registration only happens
            // when it is still null at this point.
            launcher = registerForActivityResult(passThroughContract) { _ ->
                AppLog.logDebug(TAG, "onTranslateActivityResult: returned from translate activity")
            }
        }
        if (supportsImageTranslation) {
            // The rectifier model is initialised every time a view is created, before any shutter
            // shot needs it.
            lifecycleScope.launch(Dispatchers.IO) {
                DocRectifierHolder.initModel()
            }
        }
    }

    /**
     * Always returns false. A frame is sent for detection only while the preview is enabled, the
     * feature is supported and auto-correct is on; with auto-correct off, the quad is cleared on
     * every frame instead.
     */
    override fun handleEvent(data: Nv21Data?): Boolean {
        // 单据翻译
        if (isPreviewEnable && supportsImageTranslation) {
            if (isAutoCorrectEnabled()) {
                data?.let {
                    mDocumentTrackViewModel.detectPreviewNvData(it)
                }
            } else {
                updateTrackRectUI(null)
            }
        } else {
            AppLog.logDebug(TAG, "onPreview: isPreviewEnable is false")
        }
        return false
    }

    /**
     * 拍摄或相册选择之后处理结果
     */
    override fun onImageCaptured(bitmap: Bitmap?, isTakePhoto: Boolean, uri: Uri?) {
        // The home passes true for a camera shot (with Uri.EMPTY) and false for a gallery photo.
        lifecycleScope.launch(context = Dispatchers.Main) {
            // Branches are checked in order. A supported camera shot goes to the view model and
            // returns through the getShutRectData observer. A gallery Uri with auto-correct on
            // goes to processGalleryPhoto, even if image translation is unsupported. Anything
            // else, such as a shot without support or a gallery pick with auto-correct off, goes
            // to the base class.
            when {
                isTakePhoto && bitmap != null && supportsImageTranslation -> {
                    // 单据翻译闪快
                    mDocumentTrackViewModel.publishShutRect(bitmap)
                }

                !isTakePhoto && uri != null && isAutoCorrectEnabled() -> {
                    processGalleryPhoto(uri)
                }

                else -> {
                    super.onImageCaptured(bitmap, isTakePhoto, uri)
                }
            }
        }
    }

    /**
     * 相册选择的图片经过矫正后去翻译
     */
    private suspend fun processGalleryPhoto(uri: Uri) {
        // Only moves the view model's gallery processing onto IO; nothing is returned to this
        // fragment.
        withContext(Dispatchers.IO) {
            mDocumentTrackViewModel.processGalleryPhoto(uri)
        }
    }

    /**
     * 处理没有矫正后的点数，去保存图片以及处理缩略图
     */
    private suspend fun handleTranslationWithoutRectify(documentData: DetectDocumentData) {
        // The file is written on IO, then the thread switches back to Main to launch the activity;
        // a null result from saving launches nothing.
        withContext(Dispatchers.IO) {
            val translationData = saveImageAndGetTranslationData(documentData)
            withContext(Dispatchers.Main) {
                translationData?.let { launchTranslatePhotoResult(it) }
            }
        }
    }

    /**
     * 单击闪快 点数检测之后
     */
    private suspend fun shutDocument(documentData: ShutDocumentRectData) {
        // A null from detection, including any caught exception, ends the flow with no translation
        // launched.
        detectAndRectifyDocument(documentData)?.also { handleTranslationWithoutRectify(it) }
    }

    private fun updateTrackRectUI(pointArray: IntArray?) {
        AppLog.logDebug(TAG, "updateTrackRectUI: ${pointArray?.contentToString()}")
        // Expects eight ints, x0,y0 … x3,y3. For example, [10,20,300,20,300,400,10,400] becomes
        // the quad (10,20),(300,20),(300,400),(10,400). Null or fewer than eight values clears the
        // drawing.
        if (pointArray != null && pointArray.size >= 8) {
            if (isLightLowDevice || deviceLevel >= 3) {
                documentTrackRectView?.let {
                    it.setPointArray(pointArray)
                }
            } else {
                val quad = COEView.QuadPoints(
                    pointArray[0].toFloat() to pointArray[1].toFloat(),
                    pointArray[2].toFloat() to pointArray[3].toFloat(),
                    pointArray[4].toFloat() to pointArray[5].toFloat(),
                    pointArray[6].toFloat() to pointArray[7].toFloat()
                )
                // The flag is cleared only here, so the entrance animation plays once per fragment
                // instance, and every later quad uses the loading animation.
                if (isFirstDrawDocumentRect) {
                    coeView?.startCoeAnim(quad)
                    isFirstDrawDocumentRect = false
                } else {
                    coeView?.startCoeLoadingAnim(quad)
                }
            }
        } else {
            if (isLightLowDevice || deviceLevel >= 3) {
                documentTrackRectView?.setPointArray(null)
            } else {
                coeView?.stopCoeAnim()
            }
        }
    }

    /**
     *  文档矫正处理
     *  单据翻译 并 翻译 返回 处理图片
     */
    @WorkerThread
    private suspend fun detectAndRectifyDocument(documentData: ShutDocumentRectData): DetectDocumentData? =
        withContext(Dispatchers.IO) {
            // The helper detects the quad (the preview's tracked quad, when there is one, is its
            // hint), rectifies along it and falls back to the whole frame. Any exception from
            // detection is treated as no document found.
            try {
                // The quad tracked in the preview (sourceArray) is passed as the default rect for
                // detection on the captured bitmap.
                docRectificationHelper.createDetectData(
                    documentData.sourceBitmap,
                    defaultRect = documentData.sourceArray
                )
            } catch (e: Exception) {
                null
            }
        }


    /**
     * 保存图片并生成翻译所需数据
     */
    @WorkerThread
    private suspend fun saveImageAndGetTranslationData(
        documentData: DetectDocumentData
    ): TranslationData? = withContext(Dispatchers.IO) {
        // A detached fragment has no context, so nothing is saved and the flow stops.
        val context = context ?: return@withContext null
        // Uses the rectified image when rectification produced one, and the raw capture otherwise.
        val bitmap = documentData.rectifyBitmap ?: documentData.sourceBitmap

        val currentTimeMillis = System.currentTimeMillis()
        // Image and thumbnail share this millisecond timestamp, so their cache file names pair up.
        val imageFile = File(context.cacheDir, "temp_image_${currentTimeMillis}.jpg")
        val isSaveSuccess = FileOutputStream(imageFile).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
        }

        // compress returns false when encoding fails; the partly written file is left in place and
        // no translation is launched.
        if (!isSaveSuccess) {
            return@withContext null
        }

        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        val imageUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.photo_translate",
            imageFile
        )

        //处理缩略图
        val scaledTranslateThumbnailUri = createThumbnail(
            bitmap = bitmap,
            saveDir = context.cacheDir,
            timeStamp = currentTimeMillis,
            context = context
        )

        // thumbnailScale repeats createThumbnail's rule without upscaling: 4000x3000 gives min(1,
        // 800/4000) = 0.2, while 600x400 gives min(1, 1.33) = 1.0.
        return@withContext TranslationData(
            imageUri = imageUri,
            thumbnailUri = scaledTranslateThumbnailUri,
            // the pair the user chose in the tab's language switcher
            fromLanguage = LanguageManager.getInstance().fromLanguage,
            toLanguage = LanguageManager.getInstance().toLanguage,
            autoRectify = isAutoCorrectEnabled(),
            detectRectOriginal = documentData.sourceArray,
            thumbnailScale = minOf(1.0F, 800.0F / max(bitmap.width, bitmap.height))
        )
    }

    /**
     * 图片生产缩略图
     */
    private fun createThumbnail(
        bitmap: Bitmap,
        saveDir: File?,
        timeStamp: Long,
        context: Context,
    ): Uri? {
        // Any failure is logged and turned into null, so the translation still launches without a
        // thumbnail. Example: 4000x3000 gives scale 0.2, so the thumbnail is 800x600.
        return runCatching {
            // 缩放比例（如果宽高小于800则不放大）
            val maxDimension = 800f
            val width = bitmap.width
            val height = bitmap.height
            val scale = maxDimension / max(width, height)
            val scaledWidth = (width * scale).toInt()
            val scaledHeight = (height * scale).toInt()

            AppLog.logDebug(TAG, "createThumbnail scale: $scale")

            val thumbBitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
            } else {
                // At scale 1 or above, a copy is made instead of upscaling; ARGB_8888 is used when
                // the source has no config.
                bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
            }

            val tempThumbnail = File(saveDir, "temp_thumbnail_${timeStamp}.jpg")
            FileOutputStream(tempThumbnail).use { out ->
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            // Only the thumbnail bitmap is recycled; the source bitmap is never recycled here.
            if (thumbBitmap != bitmap) {
                thumbBitmap.recycle()
            }

            FileProvider.getUriForFile(
                context,
                "${context.packageName}.photo_translate",
                tempThumbnail
            )
        }.onFailure { e ->
            AppLog.logErrorWithCause(TAG, "createThumbnail error: ${e.message}", e)
        }.getOrNull()
    }

    /**
     * 传递必要数据发起图片翻译
     */
    private fun launchTranslatePhotoResult(
        translationData: TranslationData,
    ) {
        // 照片翻译
        val clipData = ClipData.newRawUri(null, translationData.imageUri)
        // The clip lists the image first and then the thumbnail when there is one; the intent's
        // read flag covers every Uri in the clip.
        translationData.thumbnailUri?.let {
            clipData.addItem(ClipData.Item(it))
        }

        val context = requireContext()
        // Grants read access directly to the translate package, separately from the grant carried
        // by the intent.
        context.grantUriPermission(
            "com.coloros.translate",
            translationData.imageUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        translationData.thumbnailUri?.let { uri ->
            context.grantUriPermission(
                "com.coloros.translate",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        // Language codes may be null when no language is set. The rotation is always sent as 0,
        // and the detect rect is added only when one exists.
        val intent = Intent("coloros.intent.action.TRANSLATION_PHOTO_RESULT_PAGE").apply {
            this.clipData = clipData
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // 透传原图uri
            putExtra("translate_original_photo", translationData.imageUri)
            putExtra("translate_from_language_code", translationData.fromLanguage?.code)
            putExtra("translate_to_language_code", translationData.toLanguage?.code)
            putExtra("translate_rotation_angle", 0)
            //透传缩略图信息
            putExtra("translate_thumbnail_photo", translationData.thumbnailUri)
            // 透传识别矫正信息
            putExtra("auto_rectify", translationData.autoRectify)
            // 透传检测点 原图坐标
            translationData.detectRectOriginal?.let {
                putExtra("translate_detect_rect", it)
            }
            // 透传缩略图缩放比例
            putExtra("translate_thumbnail_scale", translationData.thumbnailScale)
        }

        // Launching through the launcher routes the result back to the onCreate callback, where
        // code 1001 triggers a plugin re-check; startActivity delivers no result.
        if (launcher != null) {
            launcher?.launch(intent)
        } else {
            AppLog.logWarn(TAG, "launcher is null, fallback to startActivity")
            startActivity(intent)
        }
    }

    /**
     * 翻译之前部分数据
     */
    private data class TranslationData(
        val imageUri: Uri?,
        val thumbnailUri: Uri?,
        val fromLanguage: Language?,
        val toLanguage: Language?,
        val autoRectify: Boolean = false,
        val detectRectOriginal: IntArray? = null,
        val thumbnailScale: Float = 1.0f
    )

    /**
     * Defaults to true when the fragment has no context or the preference was never set.
     */
    private fun isAutoCorrectEnabled(): Boolean {
        val context = context ?: return true
        return PreferenceUtils.getPreference(context, "translate_auto_correct_enable", true)
    }

    /**
     * Declared inner so it can write the fragment's currentOrientation.
     */
    private inner class OrientationListener(context: Context?) :
        OrientationEventListener(context) {

        override fun onOrientationChanged(orientation: Int) {
            // OrientationEventListener reports ORIENTATION_UNKNOWN when the device lies close to
            // flat; such readings are skipped and do not disturb the stored value.
            if (orientation == ORIENTATION_UNKNOWN) return
            val newStableOrientation =
                RotationHelper.stabilizeRotation(
                    orientation, currentOrientation
                )
            // currentOrientation is replaced, and the change logged, only when the stabilized
            // value differs from the stored one.
            if (currentOrientation != newStableOrientation) {
                AppLog.logWarn(
                    TAG,
                    "onOrientationChanged, previewOrientation: $currentOrientation -> $newStableOrientation"
                )
                currentOrientation = newStableOrientation
            }
        }
    }

    companion object {
        private const val TAG = "TranslateMainPageFragment"
    }
}
