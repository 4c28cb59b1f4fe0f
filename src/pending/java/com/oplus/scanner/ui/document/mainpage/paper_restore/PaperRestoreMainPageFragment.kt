/*
 * Restores photographed paper documents through the shared algorithm manager, for a single picked
 * photo, a captured frame, or several picked photos. Single photos and captured frames go through
 * handleSinglePagerRestore on the main thread, which checks the network, shows loading around
 * restorePaper and reports failure. A captured bitmap is stored by handleProcessBitmap in
 * pagerBitmap, then restored and recycled by onInterceptMinScaleAnim. Multiple URIs are decoded
 * and restored on the IO dispatcher, at most three at once, with up to three attempts each.
 * layoutRes is changed before loading is shown, so getLoadingTextResId returns the multi-page
 * restore text.
 */
package com.oplus.scanner.ui.document.mainpage.paper_restore

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.oplus.scanner.common.utils.ImageSizeUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.scanner.ui.document.mainpage.common.CommonDocumentMainPageFragment
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentResult
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import resources.ResIds

/**
 * 纸质文档还原主界面Fragment
 */
class PaperRestoreMainPageFragment : CommonDocumentMainPageFragment() {

    companion object {
        private const val TAG = "PaperRestoreMainPageFragment"
    }

    // 获取单例DocumentEditAlgorithmManager
    private val algorithmManager = DocumentEditAlgorithmManager.getInstance()

    /**
     * Starts as the parent's loading text and is read back through getLoadingTextResId whenever
     * loading is shown.
     */
    private var layoutRes = super.getLoadingTextResId()

    // 保存的文档bitmap
    private var pagerBitmap: Bitmap? = null

    // 单张文档处理
    override fun onSelectedSinglePhoto(bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "onSelectedSinglePhoto")
        // The preprocessed pair.second is what gets restored, while the untouched original goes
        // into the result next to the restored bitmap, with a count of 0.
        lifecycleScope.launch {
            // 预处理原图
            val pair = preprocessBitmap(bitmap)
            val resultBitmap = handleSinglePagerRestore(pair.second, true)
            if (resultBitmap != null) {
                handleSinglePhotoResult(DetectDocumentResult(bitmap, resultBitmap, null, null, 0))
            }
        }
    }

    override suspend fun handleProcessBitmap(detectDocumentData: DetectDocumentResult) {
        // The stored bitmap waits here until onInterceptMinScaleAnim restores and recycles it.
        withContext(Dispatchers.Default) {
            // 保存文档bitmap
            pagerBitmap = detectDocumentData.bitmap
        }
    }

    override fun isSupportMultiSelect(): Boolean {
        return true
    }

    override fun getLoadingTextResId(): Int {
        return layoutRes
    }

    override fun getMultiSelectTextResId(): Int {
        return ResIds.choose_photos
    }

    override fun getSingleSelectTextResId(): Int {
        return ResIds.choose_photos
    }

    override fun getExtraKeyValue(): Pair<String, Boolean> {
        return Pair("is_document_pager_restore", true)
    }

    // 选择本地图片
    override fun onSelectedMultiPhoto(uris: List<Uri>) {
        LogUtils2.logDebug(TAG, "onSelectedMultiPhoto, select photo path: $uris")
        val context = context ?: return
        handleMultiPagerRestore(context, uris)
    }

    override fun onInterceptMinScaleAnim() {
        super.onInterceptMinScaleAnim()
        LogUtils2.logDebug(TAG, "onInterceptMinScaleAnim")
        lifecycleScope.launch {
            // The count is taken before the bitmap is recycled below.
            val currentCount = getCurrentCount(pagerBitmap)
            val resultBitmap: Bitmap? = handleSinglePagerRestore(pagerBitmap, true)
            // On failure pagerBitmap is kept, neither recycled nor cleared.
            if (resultBitmap != null) {
                // 处理完成后，把原图的bitmap回收
                pagerBitmap?.recycle()
                pagerBitmap = null

                handleInterceptResult(DetectDocumentResult(resultBitmap, null, null, null, currentCount))
            }
        }
    }

    /**
     * 处理多张文档还原
     * @param context Context
     * @param uris List<Uri>
     */
    private fun handleMultiPagerRestore(context: Context, uris: List<Uri>) {
        LogUtils2.logDebug(TAG, "handleMultiPagerRestore")
        // Set before showLoading so the loading view shows the multi-page restore text.
        layoutRes = ResIds.f_document_multi_pager_restore
        if (!checkNetworkAvailable()) {
            return
        }
        showLoading(true)
        lifecycleScope.launch(Dispatchers.IO) {
            // 控制并行数量为3
            val semaphore = Semaphore(3)
            val asyncTasks = mutableListOf<Deferred<Int>>()
            LogUtils2.logDebug(TAG, "handleMultiPagerRestore, handle start")
            uris.forEach {
                // Cancellation is only checked while scheduling; tasks already created still run
                // to the end.
                if (!isProcessCancelled()) {
                    val task = async {
                        // Acquired before decoding, so at most three bitmaps are decoded and
                        // restored at once; with five URIs the fourth waits until one of the first
                        // three releases.
                        semaphore.acquire() // 占用信号量
                        val bitmap = ImageUtils.loadBitmap(
                            context,
                            it,
                            ImageSizeUtils.getMaxWidth(context),
                            ImageSizeUtils.getMaxHeight(context)
                        ).component1()
                        // The permit must be released on this early path too, or a later task
                        // could wait forever.
                        if (bitmap == null) {
                            semaphore.release() // 释放信号量
                            return@async 1
                        }
                        // 预处理原图
                        val pair = preprocessBitmap(bitmap)
                        // A failed photo is skipped without a toast after its attempts run out.
                        val resultBitmap = retryGetPagerRestoreBitmap(pair.second, 3)
                        if (resultBitmap != null) {
                            handleMultiPhotoResult(DetectDocumentResult(bitmap, resultBitmap, null, null, 0))
                        }

                        semaphore.release() // 释放信号量
                        return@async 1
                    }
                    asyncTasks.add(task)
                }
            }
            // Waits for every task, including skipped ones, before finishing on the main thread
            // and hiding loading.
            asyncTasks.awaitAll()
            LogUtils2.logDebug(TAG, "handleMultiPagerRestore, handle end")
            withContext(Dispatchers.Main) {
                onMultiProcessFinished()
                showLoading(false)
            }
        }
    }

    /**
     * 检查网络是否可用
     * @return true:可用, false:不可用
     */
    private fun checkNetworkAvailable(): Boolean {
        val context = context ?: return false
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToast(context, context.getString(ResIds.network_no))
            // The failure is reported here, so callers just return when this gives false.
            onProcessFinished(false)
            return false
        }
        return true
    }

    /**
     * 单张文档还原
     * @param bitmap Bitmap?
     * @param isChangeLoadingText Boolean
     * @return Bitmap?
     */
    private suspend fun handleSinglePagerRestore(bitmap: Bitmap?, isChangeLoadingText: Boolean): Bitmap? = withContext(Dispatchers.Main) {
        LogUtils2.logDebug(TAG, "handleSinglePagerRestore")
        // Passing true swaps in the multi-page restore text; false restores the parent's default.
        layoutRes = if (isChangeLoadingText) {
            ResIds.f_document_multi_pager_restore
        } else {
            super.getLoadingTextResId()
        }
        if (!checkNetworkAvailable()) {
            return@withContext null
        }
        // Loading is hidden right after restorePaper returns, before any failure toast is shown.
        showLoading(true)
        val resultBitmap = algorithmManager.restorePaper(bitmap)
        showLoading(false)
        val context = context
        // On null the user sees an error toast and the process is ended as failed; the caller then
        // gets null and does nothing more.
        if (resultBitmap == null) {
            ToastUtils.showToast(
                context, context?.getString(ResIds.choose_a_photo_error)
            )
            onProcessFinished(false)
            return@withContext null
        } else {
            return@withContext resultBitmap
        }
    }

    /**
     * 纸质文档还原
     * @param bitmap Bitmap?
     * @param retryTime Int
     * @return Bitmap?
     */
    private suspend fun retryGetPagerRestoreBitmap(bitmap: Bitmap?, retryTime: Int): Bitmap? {
        // Ends the recursion: retryTime 0 means no attempts are left, and a null bitmap returns at
        // once without calling restorePaper.
        if (retryTime == 0 || bitmap == null) {
            LogUtils2.logDebug(TAG, "retryGetPagerRestoreBitmap, retryTime:$retryTime")
            return null
        }

        val result = algorithmManager.restorePaper(bitmap)
        val isSuccess = result != null
        LogUtils2.logDebug(TAG, "retryGetPagerRestoreBitmap, success:$isSuccess")
        if (isSuccess) {
            return result
        }
        // 延时1000ms
        delay(1000)

        LogUtils2.logDebug(TAG, "retryGetPagerRestoreBitmap, retryTime:${retryTime - 1}")
        return retryGetPagerRestoreBitmap(bitmap, retryTime - 1)
    }
}
