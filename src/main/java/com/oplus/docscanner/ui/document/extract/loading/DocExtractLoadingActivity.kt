/*
 * Shows a progress screen while an extraction algorithm runs over a list of picture paths, then
 * opens the compare page with the cached results. initData reads the path list and position from
 * the intent and counts pictures already in the cache. It then either jumps straight to the
 * compare page, or starts the progress estimator and launches the view model's algorithm on the IO
 * dispatcher. startObserve collects per-picture results from resultFlow; pictureStatusMap drops
 * repeats, a failure stops progress and opens a retry dialog, and the last success ends the
 * loading animation, whose end callback opens the compare page. The animation's image comes from
 * the static sharedPreviewView or is decoded from the current path.
 */
package com.oplus.docscanner.ui.document.extract.loading

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.log.DocScannerLog
import app.resources3.ColorResIds
import app.ui.base.TemplateActivity
import appcontext.AppContextHolder
import eventbus.EventBus

import com.oplus.docscanner.common.core.widgets.ScannerScaleImageView
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.WindowUtils
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.compare.CompareActivity
import com.oplus.docscanner.ui.document.editpage.manager.DocumentCoeViewLoadingManager
import com.oplus.docscanner.ui.document.extract.result.DocExtractViewModel

import res.DimenResources
import res.IdRes
import res.LayoutRes
import res.StringResources

import dialog.DialogBuilder

import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DocExtractLoadingActivity : TemplateActivity() {

    companion object {
        private const val TAG = "DocExtractLoadingActivityTAG"
        private const val ANIMATION_TRANSLATE_DELAY = 200L
        /**
         * Applied as both scaleX and scaleY of the preview, so the image starts at 90% of its
         * laid-out size; calcScaledDisplayArea shrinks the animation rect to match.
         */
        private const val ANIMATION_INIT_WIDTH = 0.9f
        /**
         * currentProgress is saved under this key so a recreated screen does not show a lower
         * percentage than before.
         */
        private const val KEY_RESTORED_PROGRESS = "key_restored_progress"
        private const val DOCUMENT_EXTRACT_PICTURE_PATH_LIST = "document_extract_picture_path_list"
        private const val DOCUMENT_EXTRACT_PICTURE_POSITION = "document_extract_picture_position"

        // 算法返回的状态
        private const val ALGORITHM_SUCCESS = 1
        /**
         * Any status other than ALGORITHM_SUCCESS counts as a failure in markPictureProcessed;
         * this one only selects the no-network message over the service-error message.
         */
        private const val ALGORITHM_NO_NETWORK = -1

        // 图片处理结果标记
        private const val SUCCESS_SIGN = 2
        /**
         * Values kept in pictureStatusMap; a path holding either sign counts as handled, so later
         * results for it are ignored.
         */
        private const val FAIL_SIGN = 3

        /**
         * A static reference to a view handed in for the entry animation; it is cleared after its
         * drawable is copied, on every early return that reads it, and in onDestroy.
         */
        @SuppressLint("StaticFieldLeak")
        var sharedPreviewView: View? = null
    }

    private val extractInfoCacheManager by lazy { ExtractInfoCacheManager.getInstance() }
    private val extractViewModel by lazy { ViewModelProvider(this)[DocExtractViewModel::class.java] }

    // 总图片数量
    private var totalPictureCount = 0

    // 当前被请求的位置
    private var currentPosition = 0

    //原图预览控制器
    private var coeViewLoadingManager: DocumentCoeViewLoadingManager? = null
    private var previewContainer: FrameLayout? = null
    private var previewImageView: ScannerScaleImageView? = null
    private var loadingContainer: ViewGroup? = null
    /**
     * Set from the animation's start callback; scheduleCoeViewLoading checks it so that, once the
     * animation is showing, later attempts from the shared-view path or the decode path are
     * skipped.
     */
    private var coeViewLoaded = false

    // 进度控制
    private var progressText: TextView? = null
    private var progressHandler: Handler? = null
    private var progressUpdater: ProgressEstimator? = null
    private var currentProgress = 0
    /**
     * Used once by startProgressUpdate as a floor for the first displayed value, then reset to
     * zero.
     */
    private var restoredProgress = 0

    // 错误弹窗控制
    private var errorDialog: AlertDialog? = null
    private var errorDialogBuilder: DialogBuilder? = null
    /**
     * Set by the dialog's retry button so the dismiss listener does not finish the activity; if
     * the network is not ready at dismissal it stays true and netWorkCallBack performs the retry
     * later.
     */
    private var retryPending = false

    // 已经成功抽取数量
    private var extractedCount = 0
    private var extractFailed = false
    private var extractJob: Job? = null
    private var picturePathList: ArrayList<String> = ArrayList()
    /**
     * Keyed by picture path; putIfAbsent makes the first status stored for a path win until retry
     * removes it.
     */
    private var pictureStatusMap = ConcurrentHashMap<String, Int>()

    /**
     * Called for networks matching the request built in registerNetworkCallback; it does nothing
     * unless the user chose retry while offline, and it clears the flag after retrying so one
     * network event retries once.
     */
    private val netWorkCallBack = NetworkUtils.createNetworkCallback {
        if (retryPending && NetworkUtils.isNetworkReady(AppContextHolder.getAppContext())) {
            DocScannerLog.debug(TAG, "Found network is available, ready retry")
            retry()
            retryPending = false
        }
    }

    override fun getLayoutId(): Int {
        return LayoutRes.activity_document_extract_loading
    }

    /**
     * Exits early when the list is empty or every picture is already cached. Example: 4 paths with
     * 1 cached gives extractedCount 1, so progress starts at 25% and the algorithm runs from
     * currentPosition.
     */
    override fun initData() {
        // 获取入参
        picturePathList = intent.getStringArrayListExtra(DOCUMENT_EXTRACT_PICTURE_PATH_LIST) ?: ArrayList()
        currentPosition = intent.getIntExtra(DOCUMENT_EXTRACT_PICTURE_POSITION, 0)
        DocScannerLog.debug(TAG, "initData picturePathList size: ${picturePathList.size}; currentPicturePosition: $currentPosition")

        totalPictureCount = picturePathList.size
        if (totalPictureCount < 1) {
            DocScannerLog.debug(TAG, "no picture, finish!")
            finish()
            return
        }

        extractFailed = false
        // Also seeds pictureStatusMap with SUCCESS_SIGN for cached paths, so results for them are
        // rejected by markPictureProcessed and not counted twice.
        extractedCount = countCachedPictures(picturePathList)
        if (extractedCount == totalPictureCount) {
            DocScannerLog.debug(TAG, "all picture already extracted, jump!")
            jumpToComparePage()
            return
        }

        // 启动进度更新
        startProgressUpdate()

        // 异步启动应用抽取算法
        extractJob = lifecycleScope.launch(Dispatchers.IO) {
            getViewModel().applyAllExtractAlgorithm(picturePathList, currentPosition)
        }
        // Used when no drawable was bound from the shared view; it decodes the picture at
        // currentPosition instead.
        ensurePreviewImageFromPathIfNeeded()
    }

    /**
     * startProgressUpdate needs progressHandler, which is only created at the end of this method,
     * so progress runs only if this has already run.
     */
    override fun initViews() {
        previewContainer = findViewById(IdRes.iv_preview_container)
        previewImageView = findViewById(IdRes.iv_preview)
        loadingContainer = findViewById(IdRes.fl_loading_container)
        updateLoadingContainerWidth()
        progressText = findViewById(IdRes.tv_progress)
        addImageViewToContainer()

        // Cancelling stops the extraction job and closes without opening the compare page.
        findViewById<TextView>(IdRes.tv_cancel)?.setOnClickListener {
            extractJob?.cancel()
            finish()
        }
        progressHandler = Handler(Looper.getMainLooper())
    }

    override fun startObserve() {
        // 启动事件观察
        DocScannerLog.debug(TAG, "startObserve")
        registerNetworkCallback()

        // 监听抽取结果
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModel().resultFlow.collect { itemStatus ->
                    DocScannerLog.debug(TAG, "collect itemStatus: $itemStatus")

                    // False means the path already had a status, such as a cached picture or a
                    // repeated result, so nothing is counted.
                    val add = markPictureProcessed(itemStatus.picturePath, itemStatus.status)
                    if (!add) {
                        return@collect
                    }

                    // Failures were already handled inside markPictureProcessed, so only successes
                    // advance the count here.
                    if (itemStatus.status == ALGORITHM_SUCCESS) {
                        extractedCount++
                        progressUpdater?.advance()
                        // Example: 3 pictures with 1 cached start at extractedCount 1; the second
                        // new success makes it 3 and ends loading.
                        if (extractedCount == totalPictureCount) {
                            DocScannerLog.debug(TAG, "all picture extract success, finish!")
                            progressUpdater?.finish()
                            // Stopping the animation leads to its end callback, which opens the
                            // compare page. Without an animation the page is opened directly.
                            if (coeViewLoadingManager == null) {
                                jumpToComparePage()
                            } else {
                                releaseCoeViewLoading()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getCacheManager(): ExtractInfoCacheManager {
        return extractInfoCacheManager
    }

    private fun getViewModel(): DocExtractViewModel {
        return extractViewModel
    }

    /**
     * Counts paths the cache manager has info for and marks each as SUCCESS_SIGN; an empty list
     * gives 0.
     */
    private fun countCachedPictures(list: List<String>): Int {
        var count = 0
        list.forEach { path ->
            if (getCacheManager().getExtractInfo(path) != null) {
                pictureStatusMap.putIfAbsent(path, SUCCESS_SIGN)
                count++
            }
        }
        return count
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing bundle or key gives 0, which means no floor on the first displayed progress.
        restoredProgress = savedInstanceState?.getInt(KEY_RESTORED_PROGRESS, 0) ?: 0
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_RESTORED_PROGRESS, currentProgress)
        super.onSaveInstanceState(outState)
    }

    /**
     * Stops the estimator, drops pending handler work, closes the dialog and the animation view,
     * and releases the static preview.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopProgressUpdate()
        progressHandler?.removeCallbacksAndMessages(null)
        progressHandler = null
        errorDialog?.dismiss()
        errorDialog = null
        errorDialogBuilder = null
        coeViewLoadingManager?.destroyCoeView()
        coeViewLoadingManager = null
        clearSharedPreview()
        // unregisterNetworkCallback throws when the callback was never registered, so the call is
        // wrapped.
        runCatching {
            (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(netWorkCallBack)
        }
    }

    /**
     * Copies the shared view's drawable into the preview, waits ANIMATION_TRANSLATE_DELAY ms,
     * posts EventBus.fileChanged, then drops the static reference; a non-ImageView or null value
     * is only logged.
     */
    private fun addImageViewToContainer() {
        lifecycleScope.launch(Dispatchers.Main) {
            val imageView = sharedPreviewView
            if (imageView !is ImageView) {
                DocScannerLog.warn(TAG, "addImageViewToContainer: imageView is null")
                clearSharedPreview()
                return@launch
            }
            addImageViewToPreviewContainer(imageView)
            delay(ANIMATION_TRANSLATE_DELAY)
            EventBus.fileChanged()
            clearSharedPreview()
        }
    }

    /**
     * Errors while binding the drawable are logged, and the animation is still scheduled
     * afterwards.
     */
    private fun addImageViewToPreviewContainer(imageView: ImageView) {
        val preview = previewImageView
        if (preview == null) {
            DocScannerLog.error(TAG, "addImageViewToPreviewContainer: previewImageView is null")
            clearSharedPreview()
            return
        }

        try {
            preview.setImageDrawable(imageView.drawable)
            preview.notResponseTouch = true
            preview.scaleX = ANIMATION_INIT_WIDTH
            preview.scaleY = ANIMATION_INIT_WIDTH
            DocScannerLog.debug(TAG, "addImageViewToPreviewContainer: bind drawable success")
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "addImageViewToPreviewContainer failed: ${e.message}")
        }

        scheduleCoeViewLoading()
    }

    /**
     * Returns true only the first time a path gets a status. Example: status -1 for a new path
     * stores FAIL_SIGN, sets extractFailed, stops progress and shows the no-network dialog; any
     * later result for that path returns false and changes nothing.
     */
    private fun markPictureProcessed(path: String, status: Int): Boolean {
        DocScannerLog.debug(TAG, "markPictureProcessed status: $status")
        val finalStatus = if (status == ALGORITHM_SUCCESS) SUCCESS_SIGN else FAIL_SIGN
        val added = pictureStatusMap.putIfAbsent(path, finalStatus) == null

        if (added && finalStatus == FAIL_SIGN) {
            extractFailed = true
            stopProgressUpdate()
            if (status == ALGORITHM_NO_NETWORK) {
                showNoNetwork()
            } else {
                showServiceError()
            }
        }
        return added
    }

    /**
     * Removes the status of the picture at currentPosition so its next result is accepted again,
     * then reruns the algorithm over the list from that position.
     */
    private fun retry() {
        val path = picturePathList[currentPosition]
        pictureStatusMap.remove(path)
        loadCurrentPageData(currentPosition)
        lifecycleScope.launch(Dispatchers.IO) {
            getViewModel().applyAllExtractAlgorithm(picturePathList, currentPosition)
        }
    }

    /**
     * Leaves a path that already has a status alone; otherwise marks it SUCCESS_SIGN when the
     * cache already holds its info.
     */
    private fun loadCurrentPageData(position: Int) {
        val picturePath = picturePathList[position]
        val status = pictureStatusMap[picturePath]
        val msg = "loadCurrentPageData page has data type $status, position $position"
        if (status == SUCCESS_SIGN || status == FAIL_SIGN) {
            DocScannerLog.debug(TAG, msg)
            return
        }

        val extractInfo = getCacheManager().getExtractInfo(picturePath)
        if (extractInfo != null) {
            pictureStatusMap[picturePath] = SUCCESS_SIGN
        }
    }

    @Suppress("UseKtx")
    private fun showErrorDialog(msgRes: Int) {
        // Only one error dialog is shown at a time; a second failure while it is visible is
        // ignored.
        if (errorDialog?.isShowing == true) {
            return
        }

        // The dialog is built once and reused, so its title stays the one from the first failure.
        if (errorDialog == null) {
            errorDialogBuilder = DialogBuilder(this).apply {
                setTitle(msgRes)
                setNeutralButton(StringResources.process_loading_active_retry) { dialog, which ->
                    retryPending = true
                    dismissDialog(dialog, which)
                }
                // Every dismissal ends the activity, except the one caused by the retry button.
                setOnDismissListener {
                    if (!retryPending) {
                        finish()
                    } else if (NetworkUtils.isNetworkReady(AppContextHolder.getAppContext())) {
                        retryPending = false
                        retry()
                    }
                }
            }
            errorDialog = errorDialogBuilder?.create()
        }

        // Touches outside the dialog do not dismiss it, so leaving requires the retry button or
        // another dismissal, which finishes the activity.
        errorDialog?.setCanceledOnTouchOutside(false)
        errorDialog?.show()
        errorDialogBuilder?.updateViewAfterShown()
        scheduleButtonTintUpdate()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun dismissDialog(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }

    /**
     * android.R.id.button3 is the neutral button; the color change is posted to the decor view so
     * it runs after the dialog has been shown and laid out.
     */
    private fun scheduleButtonTintUpdate() {
        val dialog = errorDialog ?: return
        val window = dialog.window ?: return
        val decorView = window.decorView ?: return
        decorView.post {
            errorDialog?.findViewById<Button>(android.R.id.button3)
                ?.setTextColor(ContextCompat.getColor(this, ColorResIds.neutralButtonTextColor))
        }
    }

    private fun showNoNetwork() {
        DocScannerLog.debug(TAG, "showNoNetwork")
        showErrorDialog(StringResources.process_photos_failed_without_network)
    }

    private fun showServiceError() {
        DocScannerLog.debug(TAG, "showServiceError")
        showErrorDialog(StringResources.process_photos_failed)
    }

    /**
     * Returns the target's bounds in root coordinates, shrunk about its center by its scale, which
     * matches the default pivot. Example: bounds 0,0,1000,800 at scale 0.9 give center 500,400 and
     * half sizes 450,360, so 50,40,950,760.
     */
    private fun calcScaledDisplayArea(target: View, root: View): RectF {
        val drawingRect = Rect()
        target.getDrawingRect(drawingRect)
        when (root) {
            is ViewGroup -> root.offsetDescendantRectToMyCoords(target, drawingRect)
            else -> {
                DocScannerLog.warn(TAG, "calcScaledDisplayArea: container is not ViewGroup, fallback to view bounds")
                // When the root is not a ViewGroup, the target's own size at the origin is used.
                drawingRect.set(0, 0, target.width, target.height)
            }
        }
        val displayInRoot = RectF(drawingRect)
        val scaleX = target.scaleX
        val scaleY = target.scaleY
        if (scaleX == 1f && scaleY == 1f) {
            return displayInRoot
        }
        val centerX = displayInRoot.centerX()
        val centerY = displayInRoot.centerY()
        val halfWidth = displayInRoot.width() * scaleX / 2f
        val halfHeight = displayInRoot.height() * scaleY / 2f
        return RectF(
            centerX - halfWidth,
            centerY - halfHeight,
            centerX + halfWidth,
            centerY + halfHeight
        )
    }

    /**
     * Only networks with both internet and validated capabilities reach netWorkCallBack.
     */
    private fun registerNetworkCallback() {
        DocScannerLog.debug(TAG, "registerNetworkCallback")
        val manager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build(),
            netWorkCallBack
        )
    }

    /**
     * Returns silently when there is no bitmap or when the container or preview has zero size; the
     * rect is computed before launching so it reflects the current scale.
     */
    private fun startCoeViewLoading() {
        val imageView = previewImageView ?: return
        val bitmap = getBitmapFromImageView(imageView)
        if (bitmap == null) {
            DocScannerLog.warn(TAG, "startCoeViewLoading: Bitmap is null, return")
            return
        }
        val container = previewContainer ?: return
        if (container.width == 0 || container.height == 0 || imageView.width == 0 || imageView.height == 0) {
            return
        }
        // The color space is passed to initCoeView so the animation view matches the source
        // bitmap.
        val colorSpace = bitmap.colorSpace
        val displayRect = calcScaledDisplayArea(imageView, container)
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val coeContainer = container.findViewById<View>(IdRes.coe_view_container)
                if (coeContainer == null) {
                    DocScannerLog.error(TAG, "startCoeViewLoading: coe_view_container not found in container")
                    return@launch
                }

                // 初始化控制器和容器
                coeViewLoadingManager = DocumentCoeViewLoadingManager().also {
                    it.initCoeView(container, colorSpace)
                }
                coeContainer.visibility = View.VISIBLE
                if (coeContainer is ViewGroup) {
                    coeContainer.clipChildren = false
                    coeContainer.clipToPadding = false
                }
                container.visibility = View.VISIBLE

                // 开始动画
                coeViewLoadingManager?.startLoadingAnimation(bitmap, displayRect, {
                    // 延迟隐藏原图
                    imageView.postDelayed({ imageView.visibility = View.INVISIBLE }, 50L)
                    // Set inside the start callback, so scheduleCoeViewLoading skips any further
                    // start from here on.
                    coeViewLoaded = true
                }, {
                    // 动画结束回调，停止进度更新，销毁资源，跳转对比页面
                    stopProgressUpdate()
                    // End callback path: the manager is destroyed and cleared before jumping, so
                    // onDestroy finds nothing left to release.
                    coeViewLoadingManager?.destroyCoeView()
                    coeViewLoadingManager = null
                    coeContainer.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    jumpToComparePage()
                })
            } catch (e: Throwable) {
                DocScannerLog.errorWithCause(TAG, "startCoeViewLoading failed: ${e.message}", e)
            }
        }
    }

    /**
     * Posting to the preview defers the start until after layout, when widths are normally
     * non-zero; the flag is checked again because it may change between posting and running.
     */
    private fun scheduleCoeViewLoading() {
        if (coeViewLoaded) {
            return
        }
        previewImageView?.post {
            if (coeViewLoaded) {
                return@post
            }
            startCoeViewLoading()
        }
    }

    private fun releaseCoeViewLoading() {
        coeViewLoadingManager?.stopLoadingAnimation()
    }

    /**
     * Builds four parallel lists from cached info, skipping paths whose info, HTML or picture path
     * is missing; box entries are joined with ";". If nothing qualifies the screen stays open with
     * a warning.
     */
    private fun jumpToComparePage() {
        val size = picturePathList.size
        // currentPosition only guards entry here; the compare page is always opened at index 0.
        if (currentPosition < 0 || currentPosition >= size) {
            return
        }

        val comparePathList = arrayListOf<String>()
        val originPathList = arrayListOf<String>()
        val htmlContentList = arrayListOf<String>()
        val blockBboxStrList = arrayListOf<String>()

        picturePathList.forEach { path ->
            val extractInfo = getCacheManager().getExtractInfo(path)
            if (extractInfo == null || extractInfo.renderHtmlContent.isEmpty() || extractInfo.picturePath.isEmpty()) {
                return@forEach
            }
            comparePathList.add(extractInfo.picturePath)
            originPathList.add(path)
            htmlContentList.add(extractInfo.renderHtmlContent)
            blockBboxStrList.add(extractInfo.blockBboxList.joinToString(";"))
        }

        if (comparePathList.isNotEmpty()) {
            CompareActivity.launch(this, comparePathList, originPathList, htmlContentList,
                blockBboxStrList, 0)
            finish()
            return
        }
        DocScannerLog.warn(TAG, "jumpToComparePage compareImagePathList is empty")
    }

    /**
     * Decodes the current picture on the UI thread after layout and applies the same initial scale
     * as the shared-view path before scheduling the animation.
     */
    private fun ensurePreviewImageFromPathIfNeeded() {
        val imageView = previewImageView ?: return
        if (imageView.drawable != null) {
            return
        }
        val path = picturePathList.getOrNull(currentPosition)
        if (path.isNullOrEmpty()) {
            return
        }
        imageView.post {
            if (isFinishing || isDestroyed || imageView.drawable != null) {
                return@post
            }
            // Falls back to the screen size when the view is not yet measured.
            val targetWidth = if (imageView.width > 0) imageView.width else resources.displayMetrics.widthPixels
            val targetHeight = if (imageView.height > 0) imageView.height else resources.displayMetrics.heightPixels
            var bitmap = ImageUtils.decodeSampledBitmap(File(path), targetWidth, targetHeight, false)
            if (bitmap == null) {
                // A full decode is tried when sampled decoding returns null.
                bitmap = ImageUtils.decodePath(path, false)
            }
            if (bitmap == null) {
                DocScannerLog.warn(TAG, "ensurePreviewImageFromPathIfNeeded: bitmap is null, path=$path")
                return@post
            }
            imageView.setImageBitmap(bitmap)
            imageView.notResponseTouch = true
            imageView.scaleX = ANIMATION_INIT_WIDTH
            imageView.scaleY = ANIMATION_INIT_WIDTH
            scheduleCoeViewLoading()
        }
    }

    /**
     * Returns an immutable copy, using ARGB_8888 when the bitmap reports no config, so the
     * animation holds its own bitmap separate from the one the view draws.
     */
    private fun getBitmapFromImageView(imageView: ImageView): Bitmap? {
        val drawable = imageView.drawable
        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (bitmap != null && !bitmap.isRecycled) {
                DocScannerLog.debug(TAG, "getBitmapFromImageView: Reusing bitmap from ImageView")
                return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false)
            }
        }
        DocScannerLog.warn(TAG, "getBitmapFromImageView: ImageView has no bitmap")
        return null
    }

    private fun clearSharedPreview() {
        sharedPreviewView = null
    }

    /**
     * Restarts the estimator from the current count. Example: 5 pictures with 2 cached give 40%; a
     * restored 55 makes the first display 55%.
     */
    private fun startProgressUpdate() {
        val handler = progressHandler ?: return
        // 重置上一次的进度控制器
        progressUpdater?.stop()

        // toFloat avoids integer division; totalPictureCount is at least 1 because initData
        // returns early on an empty list.
        val progress = (extractedCount.toFloat() / totalPictureCount * 100).toInt()
        currentProgress = maxOf(restoredProgress, progress)
        val initProgress = currentProgress
        restoredProgress = 0
        // 立即更新进度显示
        updateProgressText(initProgress)

        val estimator = ProgressEstimator(
            handler = handler,
            maxIncrement = totalPictureCount,
            onProgress = { newProgress ->
                if (newProgress > currentProgress) {
                    currentProgress = newProgress
                    updateProgressText(newProgress)
                }
            }
        )

        estimator.start(extractedCount)
        progressUpdater = estimator
    }

    private fun stopProgressUpdate() {
        progressUpdater?.stop()
        progressUpdater = null
    }

    private fun updateProgressText(progress: Int) {
        val progressTextView = progressText ?: return
        progressTextView.text = "$progress%"
    }

    /**
     * Small screens use the full width; others use a fixed dimension.
     */
    private fun updateLoadingContainerWidth() {
        val container = loadingContainer ?: return
        val isSmallScreen = WindowUtils.isSmallScreen(this)
        val targetWidth = if (isSmallScreen) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            resources.getDimensionPixelSize(DimenResources.loading_container_content_width)
        }
        val layoutParams = container.layoutParams ?: return
        // Layout params are reassigned only on change to avoid an extra layout pass.
        if (layoutParams.width != targetWidth) {
            layoutParams.width = targetWidth
            container.layoutParams = layoutParams
            container.requestLayout()
            DocScannerLog.debug(TAG, "updateLoadingContainerWidth isSmallScreen=$isSmallScreen width=$targetWidth")
        }
    }
}
