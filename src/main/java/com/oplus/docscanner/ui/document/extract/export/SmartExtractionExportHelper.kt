/*
 * Turns extracted page content into a Word document by handing an HTML URI to the external
 * document reader app. There are two entry points. showExportDialog covers whole pages: it opens a
 * share/export bottom sheet, and a click in that sheet later triggers the export.
 * exportSelectedContent covers chosen boxes on one picture and exports at once. Both store paths,
 * title and selection in singleton fields, and exporting needs activityRef, which only
 * attachDialog or exportSelectedContent set. ensureDocumentAppReady checks that the reader is
 * installed and supported, then performWordExport builds the HTML off the main thread and launches
 * the reader.
 */
package com.oplus.docscanner.ui.document.extract.export

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.docscanner.common.utils.AppRecoverUtils
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import dialog.DialogBuilder
import dialog.setBlurBackground
import drawables.DrawableResources
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import resources.StringResources

object SmartExtractionExportHelper {

    private const val TAG = "SmartExtractionExportHelper"
    /**
     * A non-null sheet that is added means the panel is showing, which blocks another
     * showExportDialog; clearState nulls it after each export attempt.
     */
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null
    private var activityRef: WeakReference<FragmentActivity>? = null // 使用弱引用避免内存泄漏
    /**
     * Handle of the export coroutine; this code only assigns it and nulls it.
     */
    private var exportJob: Job? = null
    /**
     * In whole-page mode this holds every picture path; in selection mode it holds exactly one
     * path, read as index 0 together with selectedBboxes.
     */
    private var picturePaths: List<String> = emptyList()
    private var exportTitle: String = ""
    /**
     * A non-empty list sends prepareHtmlForConvert to the partial-content HTML branch.
     */
    private val selectedBboxes = arrayListOf<String>()  // 点击导出按钮时记录点击的BBox list

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showInstallDocumentAppDialog(activity: FragmentActivity, message: String, isShare: Boolean) {
        val title = String.format(activity.getString(StringResources.dialog_title_install_document), activity.getString(StringResources.document_app_name))

        DialogBuilder(activity)
            .setIcon(DrawableResources.ic_dialog_document_install)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringResources.dialog_option_install) { _, _ ->
                AppRecoverUtils.reInstallApp(activity, "andes.oplus.documentsreader") {
                    if (isDocumentVersionSupported(activity)) {
                        performWordExport(isShare)
                    } else {
                        DocScannerLog.warn(TAG, " document app version too old, show update dialog")
                        showUpdateDialog(activity)
                    }
                }
            }
            .setNegativeButton(StringResources.dialog_option_cancel, null)
            .setBlurBackground(true)
            .setCancelable(true)
            .show()
    }

    private fun showUpdateDialog(activity: FragmentActivity) {
        val title = String.format(activity.getString(StringResources.setting_dialog_doc_upgrade), activity.getString(StringResources.document_app_name))

        // The message template takes the app name twice, once for each placeholder.
        val message = String.format(activity.getString(StringResources.dialog_message_disable_to_new_document), activity.getString(StringResources.document_app_name), activity.getString(StringResources.document_app_name))

        DialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringResources.dialog_option_to_update) { _, _ ->
                AppRecoverUtils.jumpAppStoreToDoc(activity, "andes.oplus.documentsreader")
            }
            .setNegativeButton(StringResources.dialog_option_cancel, null)
            .setBlurBackground(true)
            .setCancelable(true)
            .show()
    }

    /**
     * Paths, title and selectedBboxes are left as they are, so they stay until the next entry call
     * overwrites them.
     */
    private fun clearState() {
        bottomSheetFragment = null
        exportJob = null
    }

    private fun showShareAndExportPanel(activity: FragmentActivity, title: String, path: String, pages: Int) {
        // Any earlier sheet is dismissed before a new one is created, so at most one sheet is
        // referenced.
        bottomSheetFragment?.dismiss()
        bottomSheetFragment = COUIBottomSheetDialogFragment()
        val shareAndExportFragment = SmartExtractionShareAndExportFragment()
        val bundle = Bundle()
        bundle.putString("path", path)
        bundle.putString("title", title)
        bundle.putInt("pages", pages)
        shareAndExportFragment.arguments = bundle
        bottomSheetFragment?.setMainPanelFragment(shareAndExportFragment)
        bottomSheetFragment?.setIsShowInMaxHeight(false)
        bottomSheetFragment?.show(activity.supportFragmentManager, "tag_smart_extraction_share_and_export")
    }

    @JvmStatic
    fun showExportDialog(activity: FragmentActivity?, title: String?, coverPath: String?, pages: Int, picturePathList: List<String>) {
        DocScannerLog.debug(TAG, "showExportDialog: title=$title, coverPath=$coverPath, pages=$pages, pictureCount=${picturePathList.size}")
        // All four inputs must be present. For example, a title "Notes" with an empty
        // picturePathList logs an error and shows nothing.
        if (title.isNullOrEmpty() || coverPath.isNullOrEmpty() || activity == null || picturePathList.isEmpty()) {
            DocScannerLog.error(TAG, "showExportDialog: invalid parameters")
            return
        }

        // 如果当前分享导出面板显示中，直接返回
        if (bottomSheetFragment != null && bottomSheetFragment?.isAdded == true) {
            // Returning here keeps the earlier picturePaths and exportTitle in effect.
            return
        }
        picturePaths = picturePathList // 保存图片路径用于后续转换
        exportTitle = title // 保存标题用于后续转换
        showShareAndExportPanel(activity, title, coverPath, pages)
        selectedBboxes.clear() // 清空选中内容，导出时使用全部图片
    }

    @JvmStatic
    fun exportSelectedContent(
        activity: FragmentActivity?, title: String?, picturePath: String, selectedBboxList: List<String>
    ) {
        DocScannerLog.debug(TAG, "exportSelectedContent: title=$title, pictureCount=${selectedBboxList.size}")

        // picturePath itself is not checked, so an empty string would still be stored and used as
        // the single picture.
        if (title.isNullOrEmpty() || activity == null || selectedBboxList.isEmpty()) {
            DocScannerLog.error(TAG, "exportSelectedContent: invalid parameters")
            return
        }
        activityRef = WeakReference(activity) // 保存Activity弱引用
        exportTitle = title // 保存标题用于后续转换
        selectedBboxes.clear() // 清理上次保存的数据
        selectedBboxes.addAll(selectedBboxList)
        // Wrapping the single path in a list lets prepareHtmlForConvert read it as
        // picturePaths[0].
        picturePaths = listOf(picturePath)
        exportAsWord()
    }

    // 导出为Word
    private fun exportAsWord() {
        DocScannerLog.debug(TAG, "exportAsWord: start")
        // Returns silently when no activity was stored or the stored one has been
        // garbage-collected.
        val activity = activityRef?.get() ?: return
        // isShare is fixed to false here, so exports started this way log under the name
        // "exportAsWord".
        ensureDocumentAppReady(activity, isShare = false) { performWordExport(isShare = false) }
    }

    // 按文档应用是否安装的情况进行不同弹窗逻辑：已安装但版本不对、未安装、已安装且版本符合
    private fun ensureDocumentAppReady(activity: FragmentActivity, isShare: Boolean, onReady: () -> Unit) {
        // Install is checked before version, and onReady runs only when both pass. A missing app
        // shows the install dialog; an installed app without the metadata shows the update dialog.
        if (!PackageUtils.isPackageInstalled(activity, "andes.oplus.documentsreader")) {
            DocScannerLog.warn(TAG, "document app not installed, show install dialog")
            val message = String.format(activity.getString(StringResources.install_document_select_export), activity.getString(StringResources.document_app_name), activity.getString(StringResources.document_app_name))
            showInstallDocumentAppDialog(activity, message, isShare)
        } else if (!isDocumentVersionSupported(activity)) {
            DocScannerLog.warn(TAG, "document app version too old, show update dialog")
            showUpdateDialog(activity)
        } else {
            onReady()
        }
    }

    private fun isDocumentVersionSupported(context: Context): Boolean {
        // Support is decided by a boolean metadata entry on the reader package, not by its version
        // code.
        return PackageUtils.hasMetaDataBoolean(context, "andes.oplus.documentsreader", "com.yozo.convert.html2word.provider")
    }

    // 准备HTML后跳转到文档应用导出Word
    private fun performWordExport(isShare: Boolean) {
        val activity = activityRef?.get() ?: return
        val operationName = if (isShare) "shareAsWord" else "exportAsWord"
        // The job runs in the activity's lifecycleScope on Dispatchers.Default. ExportErrorHandler
        // only logs exceptions that escape the block.
        exportJob = activity.lifecycleScope.launch(Dispatchers.Default + ExportErrorHandler(operationName)) {
            // 预处理：准备HTML URI（IO线程）
            val htmlUri = withContext(Dispatchers.IO) { prepareHtmlForConvert() }
            val fileName = exportTitle
            // 使用HTML URI跳转到文档应用进行转换
            if (htmlUri != null && fileName.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    DocScannerLog.debug(TAG, "$operationName: jumping to document app with htmlUri=$htmlUri, fileName=$fileName")
                    jumpToDocumentForWordExport(activity, htmlUri, fileName)
                    clearState()  // 释放资源
                }
            } else {
                DocScannerLog.error(TAG, "$operationName: htmlUri is null or fileName is empty")
                withContext(Dispatchers.Main) {
                    ToastUtil.showToastRes(activity, StringResources.export_word_failed)
                    clearState()  // 释放资源
                }
            }
        }
    }

    // 准备HTML文件用于转换
    private suspend fun prepareHtmlForConvert(): Uri? {
        return withContext(Dispatchers.IO) {
            try {
                // Null is returned only when both lists are empty. With paths present but no
                // boxes, the whole-picture branch below is used.
                if (picturePaths.isEmpty() && selectedBboxes.isEmpty()) {
                    DocScannerLog.error(TAG, "prepareHtmlForConvert: picturePathList and selectedContent is empty")
                    return@withContext null
                }
                // 获取导出HTML的URL
                val htmlUri = if (selectedBboxes.isNotEmpty() && picturePaths.isNotEmpty()) {
                    // 如果是选择单个图片中的部分内容进行导出
                    ExtractInfoCacheManager.getInstance().getSelectedContentExportHtmlUri(picturePaths[0], selectedBboxes)
                } else {
                    // 如果是选择多个图片或者选择单个图片中的全部内容进行导出
                    ExtractInfoCacheManager.getInstance().getExportHtmlUri(picturePaths)
                }
                if (htmlUri == null) {
                    DocScannerLog.error(TAG, "prepareHtmlForConvert: failed to get HTML URI from ExtractInfoCacheManager")
                    return@withContext null
                }
                DocScannerLog.debug(TAG, "prepareHtmlForConvert: successfully got HTML URI: $htmlUri")
                htmlUri
            } catch (e: Throwable) {
                DocScannerLog.error(TAG, "prepareHtmlForConvert: exception occurred: ${e.message}")
                null
            }
        }
    }

    private fun jumpToDocumentForWordExport(context: Context, uri: Uri, fileName: String) {
        try {
            // The intent names the reader package explicitly. The URI travels as a string extra
            // rather than as intent data, so the grant flag on the intent does not cover it; the
            // explicit grantUriPermission below supplies the read access.
            val intent = Intent().apply {
                action = "andes.oplus.documentsreader.EXPORT_WORD"
                setPackage("andes.oplus.documentsreader")
                // NEW_TASK opens the reader in its own task, and EXCLUDE_FROM_RECENTS keeps that
                // task out of the recents list.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                putExtra("extra_html_uri", uri.toString())
                putExtra("extra_file_name", fileName)
            }
            context.grantUriPermission("andes.oplus.documentsreader", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
            DocScannerLog.debug(TAG, "jumpToDocumentForWordExport: successfully started document export activity")
        } catch (e: Throwable) {
            DocScannerLog.errorWithThrowable(TAG, "jumpToDocumentForWordExport error: ${e.message}", e)
            ToastUtil.showToastRes(context, StringResources.export_word_failed)
        }
    }

    /**
     * The click type is ignored: every click dismisses the panel and runs the Word export.
     */
    val clickListener = object : SmartExtractionClickListener {
        override fun onClick(type: SmartExtractionClickType) {
            bottomSheetFragment?.dismiss()
            exportAsWord()
        }
    }

    /**
     * A null activity still gets wrapped, and the empty reference makes a later exportAsWord
     * return without doing anything.
     */
    fun attachDialog(activity: FragmentActivity?, dialog: COUIBottomSheetDialogFragment) {
        bottomSheetFragment = dialog
        activityRef = WeakReference(activity) // 保存Activity弱引用
    }

    /**
     * Only logs the error. It neither shows a toast nor calls clearState, so bottomSheetFragment
     * and exportJob keep their values after a crash.
     */
    private class ExportErrorHandler(private val operationName: String) : CoroutineExceptionHandler {
        override val key: CoroutineContext.Key<*> = CoroutineExceptionHandler

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            DocScannerLog.error(TAG, "$operationName error ${exception.message}")
        }
    }
}
