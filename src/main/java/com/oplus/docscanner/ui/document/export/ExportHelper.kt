/*
 * Runs the share-and-export flow for a scanned document, keeping all of its state in this
 * singleton's mutable fields. showExportDialog stores the title, cover and page paths and opens a
 * bottom sheet. A tap on that sheet reaches clickListener, which schedules a delayed progress
 * dialog and starts a format-specific export coroutine on the activity's lifecycleScope.
 * ExportManager reports back through exportCallback: progress updates the dialog, and success
 * either shares or opens the result, depending on the remembered clickType. resetExportState
 * clears everything, including the activity reference, so attachFragment must run again before
 * another export can do anything.
 */
package com.oplus.docscanner.ui.document.export

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
import rensalia.callback.PermissionChecker
import app.zaldavan.DocumentReaderJumpUtils
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.garberex.appcompat.snackbar.COUISnackBar
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.common.utils.UriPermissionUtils
import valvono.bridge.ValvoNoBridge
import app.log.DocScannerLog
import res.PluralResources
import res.StringResources
import uires.IdResources
import uires.StyleResources
import dialog.DialogBuilder
import batch.BatchInput
import nightmode.NightModeUtils
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ExportHelper {

    private const val TAG = "ExportHelper"

    private var snackBar: COUISnackBar? = null

    /**
     * Kept so that both its own buttons and resetExportState can dismiss the long-image
     * confirmation dialog.
     */
    private var largePictureDialog: AlertDialog? = null

    /**
     * Weak, so the singleton does not keep a destroyed activity alive. Every UI and coroutine step
     * reads the activity through this field and silently does nothing once it is null or cleared.
     * Only attachFragment sets it.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null

    /**
     * Page count from the last showExportDialog call, reused when refreshOnStateChange rebuilds
     * the sheet.
     */
    private var imageCount: Int = 0

    /**
     * Coroutine waiting to show the progress dialog. It is cancelled when an export ends before
     * the delay, so the dialog never appears.
     */
    private var progressJob: Job? = null

    /**
     * The two constants work together. An export that ends within 500 ms shows no dialog, and once
     * shown the dialog stays at least 1000 ms. Example: a finish 800 ms after the dialog appeared
     * waits another 200 ms.
     */
    private const val MINIMUM_SHOW_TIME_MS = 1000L // 1秒对话框最短显示时间
    private const val DELAY_BEFORE_SHOW_MS = 500L // 500ms延迟后才显示对话框

    /**
     * Zero means the dialog has not been shown; waitMinimumShowTime treats only positive values as
     * a real show time.
     */
    private var progressShowTime: Long = 0 // 记录进度对话框显示时间

    /**
     * Night-mode value seen when the sheet was last built; refreshOnStateChange rebuilds only when
     * the current value differs.
     */
    private var lastStateFlag = false

    /**
     * Last reported progress, kept so a rebuilt progress dialog can restore its bar.
     */
    private var progressValue = 0

    /**
     * Maps export ids to true once an export starts. doCancel sets an entry to false and
     * resetExportState empties the map; isExportStarted reads it.
     */
    private var exportStatusMap: HashMap<Int, Boolean> = HashMap()

    // 保存当前导出的ID
    private var exportId: Int = -1

    /**
     * Listener handed to ExportManager. Failure and success hop to the main dispatcher on the
     * activity's scope, wait out the minimum dialog time, then act and reset. If activityRef is
     * already gone, both are ignored.
     */
    private val exportCallback = object : ExportListener {
        override fun onFailure(errorCode: Int) {
            DocScannerLog.debug(TAG, "onError: $errorCode")
            activityRef?.get()?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    // Waiting first keeps a visible dialog up for its minimum time, or cancels a
                    // dialog that has not appeared yet.
                    waitMinimumShowTime()
                    resetExportState()
                    ToastUtil.showToastRes(
                        activity, StringResources.doc_help_export_failed
                    )
                }
            }
        }

        override fun onSuccess(file: List<File>, mimeType: String, uris: List<Uri>?) {
            DocScannerLog.debug(TAG, "onSuccess:  file=$file")
            activityRef?.get()?.let {
                   it.lifecycleScope.launch(Dispatchers.Main) {
                       waitMinimumShowTime()
                       // clickType decides between sending the result to a share sheet and opening
                       // it locally. A null value, as after a reset, does nothing except reset
                       // again.
                       when (clickType) {
                           ClickType.ShareAsPDF, ClickType.ShareAsWord, ClickType.ShareAsPPT,
                           ClickType.ShareAsPicture, ClickType.ShareAsLargePicture -> {
                               shareFiles(file, mimeType, uris)
                           }

                           ClickType.Export2PDF, ClickType.Export2Word, ClickType.Export2PPT,
                           ClickType.Export2Picture, ClickType.Export2LargePicture -> {
                               showExportResult(file, mimeType, uris)
                           }

                           else -> {}
                       }
                       // Must come after sharing or opening, because those steps still read
                       // activityRef, which this call clears.
                       resetExportState()
                   }
            }
        }

        override fun onProgress(progress: Int) {
            DocScannerLog.debug(TAG, "onProgress:  progress=$progress")
            // Stored before updating the bar so a dialog rebuilt on a theme change can restore the
            // same value.
            progressValue = progress
            setProgress(progress)
        }

        override fun onStart() {
            DocScannerLog.debug(TAG, "onStart")
        }
    }

    /**
     * One manager, created once with exportCallback, serves every export for the lifetime of the
     * object.
     */
    private val exportManager = ExportManager(exportCallback)

    private var progressDialog: AlertDialog? = null

    /**
     * Each branch schedules the progress dialog before starting its export, so the 500 ms timer
     * counts from the click. It then reports the click through ValvoNoBridge with 1 for share
     * types and 2 for export types, plus a per-format number: PDF 2, Word 4, PPT 3, picture 1,
     * long picture 6.
     */
    val clickListener = object : ClickTypeListener {
        override fun onClick(type: ClickType) {
            // Stored first because exportCallback and the progress dialog title both read it to
            // tell sharing from saving.
            clickType = type
            bottomSheetFragment?.dismiss()
            when (type) {
                ClickType.ShareAsPDF, ClickType.Export2PDF -> {
                    scheduleProgressDialog(type)
                    exportAsPDF()
                    ValvoNoBridge.sydeNiaSharePageClick(
                        sourceType,
                        if (type == ClickType.ShareAsPDF) 1 else 2,
                        2
                    )
                }

                ClickType.ShareAsWord, ClickType.Export2Word -> {
                    scheduleProgressDialog(type)
                    // When the "ai_document" feature is available, Word goes through the URI-based
                    // exportAiDocument path. Otherwise it uses the local saveAsWord path.
                    if (PermissionChecker.isFeatureAvailable(
                            AppContextHolder.getAppContext(),
                            "ai_document",
                        )
                    ) {
                        exportAsWordWithAiDocument()
                    } else {
                        exportAsWord()
                    }
                    ValvoNoBridge.sydeNiaSharePageClick(
                        sourceType,
                        if (type == ClickType.ShareAsWord) 1 else 2,
                        4
                    )
                }

                ClickType.ShareAsPPT, ClickType.Export2PPT -> {
                    scheduleProgressDialog(type)
                    exportAsPPT()
                    ValvoNoBridge.sydeNiaSharePageClick(
                        sourceType,
                        if (type == ClickType.ShareAsPPT) 1 else 2,
                        3
                    )
                }

                ClickType.ShareAsPicture, ClickType.Export2Picture -> {
                    scheduleProgressDialog(type)
                    exportAsPicture()
                    ValvoNoBridge.sydeNiaSharePageClick(
                        sourceType,
                        if (type == ClickType.ShareAsPicture) 1 else 2,
                        1
                    )
                }

                ClickType.ShareAsLargePicture, ClickType.Export2LargePicture -> {
                    scheduleProgressDialog(type)
                    exportAsLargePicture()
                    ValvoNoBridge.sydeNiaSharePageClick(
                        sourceType,
                        if (type == ClickType.ShareAsLargePicture) 1 else 2,
                        6
                    )
                }

            }
        }
    }

    private var bottomSheetFragment : COUIBottomSheetDialogFragment? = null

    private var clickType: ClickType? = null

    /**
     * Current export coroutine, cancelled by doCancel and resetExportState.
     */
    private var exportJob: Job? = null

    /**
     * Private copy of the page paths filled by showExportDialog. The export methods and doCancel's
     * URI revocation read it.
     */
    private var imagePaths: MutableList<String> = ArrayList()

    var title = ""
        private set
    private var coverPath = ""
    private var sourceType = 1

    /**
     * The dialog cannot be dismissed by back or an outside tap. Only its cancel action closes it,
     * and that action also calls doCancel. The builder's show() result is what is returned, so the
     * dialog is already visible.
     */
    private fun buildProgressDialog(context: Context, title: String?): AlertDialog {
        val dialog = DialogBuilder(context, StyleResources.progress_dialog_style).let {
            it.setTitle(title)
            it.setActionButton(
                context.getString(StringResources.doc_cancel),
                { dialog, _ ->
                    dialog.dismiss()
                    doCancel()
                },
                false
            )
            it.setShowProgress(true)
            it.setCancelable(false)
            it.show()
        }
        return dialog
    }

    /**
     * 创建带取消按钮的进度对话框
     */
    private fun createCancelableProgressDialog(type: ClickType?){
        // The activity is read again inside the main-thread coroutine because a reset may have
        // cleared activityRef before the coroutine runs. Share types get the sharing title, export
        // types the saving title, and null gets an empty one.
        activityRef?.get()?.let {
            it.lifecycleScope.launch(Dispatchers.Main) {
                activityRef?.get()?.let { activity ->
                    val title = when (type) {
                        ClickType.ShareAsPDF,
                        ClickType.ShareAsWord,
                        ClickType.ShareAsPPT,
                        ClickType.ShareAsPicture,
                        ClickType.ShareAsLargePicture -> activity.getString(StringResources.doc_sharing)

                        ClickType.Export2PDF,
                        ClickType.Export2Word,
                        ClickType.Export2PPT,
                        ClickType.Export2Picture,
                        ClickType.Export2LargePicture -> activity.getString(StringResources.doc_saving)

                        else -> ""
                    }
                    progressDialog = buildProgressDialog(activity, title)
                }
            }
        }
    }



    /**
     * 取消导出任务
     */
    private fun doCancel() {
        // Runs in the activity's scope. It stops the manager, marks the current id as no longer
        // started, drops the id and cancels the export coroutine. It then revokes the per-page
        // content URIs built with the same FileProvider authority that the AI-document exports
        // grant. Finally, it empties the page list and progress.
        activityRef?.get()?.let { activity ->
            activity.lifecycleScope.launch {
                exportManager.cancel()
                // 重置当前导出状态
                exportStatusMap[exportId] = false
                exportId = -1
                exportJob?.cancel()

                val uriStrings = imagePaths.map {
                    FileProvider.getUriForFile(
                    activity,
                    AUTHORITY_FILE_PROVIDER,
                    File(it)
                ).toString() }
                UriPermissionUtils.revokeUris(activity, uriStrings)
                imagePaths.clear()
                progressValue = 0
            }
        }

    }

    /**
     * sourceType is passed as the first argument to every click report in clickListener.
     */
    fun setSourceType(type: Int){
        sourceType = type
    }

    fun getSourceType(): Int = sourceType

    /**
     * 等待最小显示时间
     */
    private suspend fun waitMinimumShowTime() {
        // 如果对话框已经显示，确保至少显示1秒
        if (progressShowTime > 0 && progressDialog?.isShowing == true) {
            // Elapsed time is measured from progressShowTime, set when the dialog was scheduled to
            // appear.
            val currentTime = System.currentTimeMillis()
            val elapsed = currentTime - progressShowTime
            if (elapsed < MINIMUM_SHOW_TIME_MS) {
                val waitTime = MINIMUM_SHOW_TIME_MS - elapsed
                DocScannerLog.debug(TAG, "Waiting ${waitTime}ms to ensure min show time")
                delay(waitTime)
            }
        } else {
            // 取消正在等待显示的任务
            progressJob?.cancel()
            progressJob = null
            DocScannerLog.debug(TAG, "Operation completed before progress dialog shown")
        }
    }


    /**
     * Mirrors exportCallback.onFailure for failures found here rather than reported by
     * ExportManager.
     */
    private fun reportExportFailure() {
        activityRef?.get()?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                waitMinimumShowTime()
                resetExportState()
                ToastUtil.showToastRes(activity, StringResources.doc_help_export_failed)
            }
        }
    }

    /**
     * 导出长图
     */
    private fun exportAsLargePicture() {
        // calculateMaxImages gives how many pages fit into one stitched image. Example: 12 pages
        // with a total of 8 triggers the confirmation dialog, and "continue" stitches only the
        // first 8 pages. Any total of 12 or more stitches all pages directly. The handler's
        // Dispatchers.Default element also makes the coroutine start on a background dispatcher.
        activityRef?.get()?.let { activity ->
            val coroutineExceptionHandler =
                Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        DocScannerLog.debug(TAG, exception.message.toString())
                        reportExportFailure()
                    }
                }
            // Any exception is logged and reported as a failure by the handler.
            exportJob = activity.lifecycleScope.launch(coroutineExceptionHandler) {
                val imagePath = imagePaths
                val total = ImageStitchUtils.calculateMaxImages(
                    activity,imagePath
                )
                // A total of zero or less ends the coroutine without calling the export manager,
                // and the failure is reported directly from this path.
                if(total <= 0) {
                    DocScannerLog.debug(TAG, "memory limited")
                    reportExportFailure()
                    return@launch
                }
                if(total < imagePath.size){
                    // The pending show is cancelled and the progress dialog removed on the main
                    // thread, so the confirmation is not stacked over a progress dialog.
                    progressJob?.cancel()
                    progressJob = null
                    withContext(Dispatchers.Main) {
                        progressDialog?.dismiss()
                        progressDialog = null
                        DialogBuilder(activity).apply {
                            setTitle(StringResources.doc_dialog_export_long_image_title)
                            setMessage(
                                activity.resources.getQuantityString(PluralResources.doc_dialog_export_long_image_msg,total,total)
                            )
                            setPositiveButton(StringResources.doc_continue){ _, _ ->
                                largePictureDialog?.dismiss()
                                // After confirmation, the progress dialog is shown at once without
                                // the 500 ms delay, and its show time is recorded immediately so
                                // the minimum display time counts from here.
                                activity.lifecycleScope.launch(coroutineExceptionHandler){
                                    createCancelableProgressDialog(clickType)
                                    progressShowTime = System.currentTimeMillis()
                                    exportManager.stitchImages(
                                        AppContextHolder.getAppContext(), imagePath.subList(0, total)
                                    )
                                }
                            }
                            setNegativeButton(StringResources.doc_cancel){_,_ ->
                                largePictureDialog?.dismiss()
                                // Declining ends the whole export session, including the activity
                                // reference.
                                resetExportState()
                            }
                            largePictureDialog = show()
                        }
                    }
                }else{
                    exportManager.stitchImages(
                        AppContextHolder.getAppContext(), imagePath
                    )
                }
            }
        }
    }


    /**
     * 导出PDF
     */
    private fun exportAsPDF()  {
        DocScannerLog.debug(TAG, "exportAsPDF:  start")

        val coroutineExceptionHandler =
            Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    DocScannerLog.debug(TAG, exception.message.toString())
                    reportExportFailure()
                }
            }
        exportJob = activityRef?.get()?.let {
            it.lifecycleScope.launch(coroutineExceptionHandler) {
                // The id is the current time in whole seconds cut to Int, so two exports started
                // within the same second get the same id. Marking it true makes isExportStarted
                // return true for it.
                exportId = (System.currentTimeMillis() / 1000).toInt()
                exportStatusMap[exportId] = true
                DocScannerLog.debug(TAG, "exportAsPDF:  path:$imagePaths")
                exportManager.saveAsPDF(exportId,imagePaths)
            }
        }
    }

    /**
     * 导出PPT
     */
    private fun exportAsPPT()  {
        // Each page becomes a FileProvider URI, granted read and write access for another package.
        // The URI strings are then handed to exportAiDocument along with the PPT extension and
        // MIME type. doCancel revokes these grants.
        activityRef?.get()?.let { activity ->
            val coroutineExceptionHandler =
                Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        DocScannerLog.debug(TAG, exception.message.toString())
                    }
                }
            exportJob = activity.lifecycleScope.launch(coroutineExceptionHandler) {
                // 生成 URIs
                val uris = imagePaths.map {
                    val uri = FileProvider.getUriForFile(
                        activity, AUTHORITY_FILE_PROVIDER, File(it)
                    )
                    activity.grantUriPermission(
                        "com.oplus.rensalia",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    uri.toString()
                }
                DocScannerLog.debug(TAG, "exportAsPPT:  path:$imagePaths")
                exportManager.exportAiDocument(activity , "ppt" , ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",uris)
            }
        }
    }

    /**
     * 导出图片
     */
    private fun exportAsPicture()  {

        // The failure handler here only logs; it does not call reportExportFailure.
        val coroutineExceptionHandler =
            Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    DocScannerLog.debug(TAG, exception.message.toString())
                }
            }
        activityRef?.get()?.let {
            it.lifecycleScope.launch(coroutineExceptionHandler) {
                // The id is taken from the clock the same way as in exportAsPDF and passed to
                // saveAsPicture, so isExportStarted can track this export.
                exportId = (System.currentTimeMillis() / 1000).toInt()
                exportStatusMap[exportId] = true
                // 将 paths 转换为 ImageInfo 对象
                val imageInfoList = imagePaths.map { path ->
                    BatchInput(File(path), 0)
                }
                DocScannerLog.debug(TAG, "exportAsPicture:  path:$imagePaths")
                exportManager.saveAsPicture(it, imageInfoList,exportId)
            }
        }

    }

    /**
     * 导出Word
     */
    private fun exportAsWord()  {
        DocScannerLog.debug(TAG, "exportAsWord:  start")
        activityRef?.get()?.let {

            val coroutineExceptionHandler =
                Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        DocScannerLog.debug(TAG, exception.message.toString())
                    }
                }

            // Pages are wrapped as BatchInput values and saved through the local saveAsWord path.
            exportJob = it.lifecycleScope.launch(coroutineExceptionHandler) {
                // 将 paths 转换为 ImageInfo 对象
                val imageInfoList = imagePaths.map { path ->
                    BatchInput(File(path), 0)
                }
                DocScannerLog.debug(TAG, "exportAsWord:  path:$imagePaths")
                exportManager.saveAsWord(it,imageInfoList)
            }
        }
    }


    /**
     * 使用ai文档页进行Word导出
     */
    private fun exportAsWordWithAiDocument() {
        activityRef?.get()?.let { activity ->
            val coroutineExceptionHandler =
                Dispatchers.Default + object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
                    CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        DocScannerLog.debug(TAG, exception.message.toString())
                    }
                }
            // Same URI grant sequence as exportAsPPT, but with the docx format, extension and Word
            // MIME type.
            exportJob = activity.lifecycleScope.launch(coroutineExceptionHandler) {
                // 生成 URIs
                val uris = imagePaths.map {
                    val uri = FileProvider.getUriForFile(
                        activity, AUTHORITY_FILE_PROVIDER, File(it)
                    )
                    activity.grantUriPermission(
                        "com.oplus.rensalia",
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    uri.toString()
                }
                DocScannerLog.debug(TAG, "exportAsPPTexportAsWordWithAiDocument:  path:$imagePaths")
                exportManager.exportAiDocument(activity , "docx" , ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",uris)
            }
        }
    }

    /**
     * 判断指定任务是否已开始导出
     */
    @JvmStatic
    fun isExportStarted( taskId: Int): Boolean {
        // Unknown ids and ids that doCancel marked false both give false. After resetExportState
        // every id gives false.
        return if (exportStatusMap.containsKey(taskId)) {
            exportStatusMap[taskId] == true
        } else {
            false
        }
    }

    /**
     * Clears the dialogs, jobs, ids, paths and the activity reference. Until attachFragment runs
     * again, every method that needs the activity does nothing.
     */
    private fun resetExportState() {
        // 取消资源
        progressJob?.cancel()
        progressJob = null
        progressShowTime = 0
        bottomSheetFragment?.dismiss()
        bottomSheetFragment = null
        progressDialog?.dismiss()
        progressDialog = null
        activityRef = null

        // 重置导出相关状态
        exportStatusMap.clear()
        exportId = -1
        clickType = null
        exportJob?.cancel()
        exportJob = null
        imagePaths.clear()
        largePictureDialog?.dismiss()
        largePictureDialog = null

        // 重置临时数据
        title = ""
        coverPath = ""
        imageCount = 0
        progressValue = 0
    }

    /**
     * A result with content URIs opens them in the gallery. Otherwise the first file is scanned
     * and then opened in the document reader with the given MIME type. Nothing happens when both
     * are empty.
     */
    private fun showExportResult(
         file: List<File>, mimeType: String , uris: List<Uri>?
    ) {
        if (file.isEmpty() && (uris == null || uris.isEmpty()) ) {
            DocScannerLog.debug(TAG, "showToast:  files is empty")
            return
        }
        snackBar?.j()
        activityRef?.get()?.let { activity ->
            if (uris != null && uris.isNotEmpty()) {
                ImageUtils.openUrisInGallery(activity,uris)
            } else {
                val file = file[0]
                val filePath = file.absolutePath

                DocumentReaderJumpUtils.scanFile(activity, filePath) { _, uri ->
                    openFile(activity, mimeType, uri)
                }
            }
        }
    }

    /**
     * A scan that yields no URI is only logged; no reader is opened.
     */
    private fun openFile(activity: FragmentActivity, mineType: String, uri: Uri?) {
        if (uri != null) {
            DocumentReaderJumpUtils.startDocumentReader(
                activity, uri, mineType, true
            )
        } else {
            DocScannerLog.debug(TAG, "openFile: uri is null")
        }
    }

    /**
     * 延迟显示进度对话框
     */
    private fun scheduleProgressDialog(type: ClickType) {
        // Any earlier pending show is cancelled first, so at most one delayed dialog is waiting.
        progressJob?.cancel()
        progressJob = activityRef?.get()?.let { activity ->
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // 延迟500ms后显示对话框
                delay(DELAY_BEFORE_SHOW_MS)
                // 在主线程显示对话框
                createCancelableProgressDialog(type)
                // 记录显示时间
                progressShowTime = System.currentTimeMillis()
                DocScannerLog.debug(TAG, "Progress dialog shown after 500ms")
            }
        }
    }

    /**
     * Posted to the main dispatcher because progress can arrive from any thread. If the dialog has
     * not appeared yet, the bar update is skipped, while progressValue still holds the value.
     */
    private fun setProgress(progress: Int) {
        activityRef?.get()?.let {
            it.lifecycleScope.launch(Dispatchers.Main) {
                progressDialog?.let { dialog ->
                    val progressBar =
                        dialog.findViewById<COUIHorizontalProgressBar>(IdResources.progress_bar)
                    progressBar?.progress = progress
                }
            }
        }
    }

    /**
     * 分享文件
     * @param files 文件列表
     */
    private fun shareFiles(files: List<File>, mimeType: String, uris: List<Uri>?) {
        if (files.isEmpty() &&(uris == null || uris.isEmpty())) {
            DocScannerLog.debug(TAG, "shareFile:  file is null")
            return
        }
        val context = AppContextHolder.getAppContext()
        if(mimeType == "image/*" ){
            if (uris != null && uris.isNotEmpty()) {
                ShareUtils.shareUris(
                    context,
                    uris as ArrayList<Uri>,
                    mimeType
                )
            } else {
                return
            }
        } else {
             val fileUris = buildFileUris(files, context)
            if (fileUris.isEmpty()) return
            ShareUtils.shareUris(context, fileUris, mimeType)
        }

    }

    @JvmStatic
    fun showExportDialog(
        activity: FragmentActivity?,
        title: String?,
        coverPath: String?,
        imagePath: List<String>?
    ) {
           DocScannerLog.debug(
            TAG,
            "showExportDialog:  imagePath = $imagePath  ,  title = $title  ,   coverPath = $coverPath  ,  size = ${imagePath?.size}"
        )
        // Any missing title, cover, path list or activity returns without touching the stored
        // state.
        if (title.isNullOrEmpty() || coverPath.isNullOrEmpty() || imagePath.isNullOrEmpty() || activity == null) {
            DocScannerLog.debug(
                TAG,
                "showExportDialog: return "

            )
            return
        }
        this.title = title
        this.coverPath = coverPath
        imageCount = imagePath.size
         // The caller's list is copied, not kept, so later changes on either side do not affect
         // the other.
         imagePaths.clear()
         imagePaths.addAll(imagePath)

        // Records the current night mode as the baseline for refreshOnStateChange.
        lastStateFlag = NightModeUtils.isNightMode(activity)
        showShareAndExportSheet(activity,title,coverPath,imagePaths.size)
    }

    /**
     * 文件转Uri
     */
    private fun buildFileUris(files: List<File>, context: Context): ArrayList<Uri> {
        // Uses the same authority as every other URI built here, so shared URIs resolve to the
        // same provider.
        val fileUris = ArrayList<Uri>()
        files.forEach { file ->
            val uri = FileProvider.getUriForFile(
                context, AUTHORITY_FILE_PROVIDER, file
            )
            fileUris.add(uri)
        }
        return fileUris
    }

    /**
     * Lazy because it needs the application context, which is read only on first use.
     */
    val AUTHORITY_FILE_PROVIDER by lazy {
        AppContextHolder.getAppContext().packageName + ".hq_doc_scanner"
    }

    private fun showShareAndExportSheet(activity:FragmentActivity,title: String?,coverPath:String?,imageSize: Int){

        // Any previous sheet is dismissed first, so only one is shown. Cover path, title and page
        // count travel as fragment arguments.
        bottomSheetFragment?.dismiss()
        bottomSheetFragment = COUIBottomSheetDialogFragment().apply {
            val shareAndExportFragment = ShareAndExportFragment()
            val bundle  = Bundle().apply {
                putString("path",coverPath)
                putString("title",title)
                putInt("pages",imageSize)
            }
            shareAndExportFragment.arguments = bundle
            setMainPanelFragment(shareAndExportFragment)
        }
        bottomSheetFragment?.setIsShowInMaxHeight(false)
        bottomSheetFragment?.show(activity.supportFragmentManager,"tag_share_and_export")
    }


    /**
     * Registers the sheet and activity for an export session. This is the only place activityRef
     * is set.
     */
    fun attachFragment(activity: FragmentActivity, fragment: COUIBottomSheetDialogFragment){
        bottomSheetFragment = fragment
        activityRef = WeakReference(activity)
    }

    /**
     * Acts only when night mode has changed since the sheet was built. A showing sheet is rebuilt
     * from the stored title, cover and page count. A showing progress dialog is rebuilt with the
     * title chosen from clickType, and any positive progress is restored. Dismissing the old
     * dialog here does not call doCancel, since only its cancel action does.
     */
    fun refreshOnStateChange(activity: FragmentActivity) {
        val newFlag = NightModeUtils.isNightMode(activity)
        if (lastStateFlag == newFlag) {
            return
        }
        lastStateFlag = newFlag
        val fragment = bottomSheetFragment
        if (fragment?.bottomSheetDialog?.isShowing == true) {
            bottomSheetFragment?.dismiss()
            bottomSheetFragment = null
            showShareAndExportSheet(activity, title, coverPath, imageCount)
        }
        val dialog = progressDialog
        if (dialog?.isShowing == true) {
            dialog.dismiss()
            val oldProgress = progressValue
            val oldTitle = clickType
            val title = when (oldTitle) {
                ClickType.ShareAsPDF,
                ClickType.ShareAsWord,
                ClickType.ShareAsPPT,
                ClickType.ShareAsPicture,
                ClickType.ShareAsLargePicture -> activity.getString(StringResources.doc_sharing)

                ClickType.Export2PDF,
                ClickType.Export2Word,
                ClickType.Export2PPT,
                ClickType.Export2Picture,
                ClickType.Export2LargePicture -> activity.getString(StringResources.doc_saving)

                else -> ""
            }
            progressDialog = buildProgressDialog(activity, title)
            if (oldProgress > 0) {
                setProgress(oldProgress)
            }
        }
    }
}
