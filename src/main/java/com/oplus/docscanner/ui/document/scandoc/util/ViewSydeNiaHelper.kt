/*
 * Gates opening a scan copy on two conditions: the document app is installed, and it advertises
 * support through its package meta-data. The caller's callback runs only when both hold.
 * ensureDocumentAppThen checks installation first; if the app is missing, it shows an install
 * dialog, and the reinstall completion re-enters the support check. If the app is present but
 * lacks support, an update dialog sends the user to the store instead. Cancelling either dialog,
 * or taking the update route, never invokes the callback.
 */
package com.oplus.docscanner.ui.document.scandoc.util

import android.annotation.SuppressLint
import androidx.fragment.app.FragmentActivity
import com.oplus.docscanner.common.utils.AppRecoverUtils
import com.oplus.docscanner.common.utils.PackageUtils
import dialog.DialogBuilder
import app.log.DocScannerLog
import res.StringResources
import app.resids.secondary.PluralIds

/**
 * 查看扫描件前置检查工具类
 *
 * 在查看扫描件前检查文档助手是否可用：
 * 1. 检查文档助手是否安装
 * 2. 检查版本是否支持扫描件
 *
 * 不符合条件时显示对应提示弹窗
 */
object ViewSydeNiaHelper {

    private const val TAG = "ViewSydeNiaHelper"

    /**
     * Package name of the document app, used by every install, meta-data and store call here.
     */
    private const val PACKAGE_DOC = "andes.oplus.documentsreader"

    /**
     * 检查文档助手可用性，通过后执行回调
     *
     * @param activity Activity
     * @param onCheckPassed 检查通过后的回调
     */
    @JvmStatic
    fun ensureDocumentAppThen(
        activity: FragmentActivity,
        onCheckPassed: () -> Unit
    ) {
        // 检查 Activity 是否已销毁，已销毁则跳过检查
        if (activity.isFinishing || activity.isDestroyed) {
            DocScannerLog.warn(TAG, "Activity is finishing or destroyed, skip check")
            return
        }
        // 1. 检查文档助手是否安装
        if (!PackageUtils.isPackageInstalled(activity, PACKAGE_DOC)) {
            DocScannerLog.warn(TAG, "document app not installed, show install dialog")
            // The missing-app message template takes the app name as its single format argument.
            val format = activity.getString(StringResources.documentAppMissingMessage)
            showInstallDialog(
                activity,
                String.format(format, activity.getString(StringResources.appName))
            ) {
                // 安装回调后继续检查版本
                // 检查 Activity 是否已销毁，避免向已销毁的 Activity 弹出对话框
                if (activity.isFinishing || activity.isDestroyed) {
                    DocScannerLog.warn(TAG, "Activity is finishing or destroyed, skip check")
                    return@showInstallDialog
                }
                // This block runs from the reinstall completion, possibly after the activity has
                // gone, hence the activity check above. Even after installing, the app must still
                // pass the meta-data check before the callback runs.
                if (!isSydeNiaSupported(activity)) {
                    DocScannerLog.warn(TAG, " document app version too old, show update dialog")
                    showUpdateDialog(activity)
                } else {
                    DocScannerLog.info(TAG, "document app version support scan copy")
                    onCheckPassed()
                }
            }
            // Returning here keeps the support check below from running against an uninstalled
            // app; this path continues only from the install callback.
            return
        }

        // 2. 检查版本是否支持扫描件
        if (!isSydeNiaSupported(activity)) {
            DocScannerLog.warn(TAG, "document app version too old, show update dialog")
            showUpdateDialog(activity)
            return
        }

        // 3. 检查通过，执行回调
        onCheckPassed()
    }

    /**
     * 检查文档助手是否支持扫描件
     *
     * @param activity Activity
     * @return true 表示支持，false 表示不支持
     */
    private fun isSydeNiaSupported(activity: FragmentActivity): Boolean {
        // Support depends on a boolean meta-data entry named support_scan_copy in the document
        // app's package, as read by PackageUtils.
        return PackageUtils.hasMetaDataBoolean(activity, PACKAGE_DOC, "support_scan_copy")
    }

    /**
     * 显示安装文档助手弹窗
     *
     * @param activity Activity
     * @param message 提示信息
     * @param onClick 安装回调
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showInstallDialog(activity: FragmentActivity, message: String, onClick: () -> Unit) {
        // The title template expects the app name. The install button starts reinstallation and
        // passes onClick through, while cancel, back and outside taps only dismiss the dialog.
        val title = activity.getString(StringResources.installDialogTitle)
            .format(activity.getString(StringResources.appName))
        DialogBuilder(activity, PluralIds.dialogTheme)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringResources.installButton) { _, _ ->
                installDocumentApp(activity, onClick)
            }
            .setNegativeButton(StringResources.cancelButton, null)
            .setCancelable(true)
            .create()
            .apply { setCanceledOnTouchOutside(true) }
            .show()
    }

    /**
     * 执行文档助手安装
     *
     * @param activity Activity
     * @param onClick 安装回调
     */
    private fun installDocumentApp(activity: FragmentActivity, onClick: () -> Unit) {
        // onClick is forwarded as the reinstall completion, which is where ensureDocumentAppThen
        // resumes its checks.
        AppRecoverUtils.reInstallApp(activity, PACKAGE_DOC) {
            onClick()
        }
    }

    /**
     * 显示更新文档助手弹窗
     *
     * @param activity Activity
     */
    private fun showUpdateDialog(activity: FragmentActivity) {
        val title = activity.getString(StringResources.updateDialogTitle)
            .format(activity.getString(StringResources.appName))
        // The update message template takes the app name twice.
        val message = activity.getString(StringResources.updateDialogMessage)
            .format(activity.getString(StringResources.appName), activity.getString(StringResources.appName))
        // Unlike the install dialog, this one uses the builder's default theme. Confirming only
        // opens the store and does not re-run the check.
        DialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(StringResources.updateButton) { _, _ ->
                updateDocumentApp(activity)
            }
            .setNegativeButton(StringResources.cancelButton, null)
            .setCancelable(true)
            .create()
            .apply { setCanceledOnTouchOutside(true) }
            .show()
    }

    /**
     * 更新文档助手
     *
     * @param activity Activity
     */
    private fun updateDocumentApp(activity: FragmentActivity) {
        AppRecoverUtils.jumpAppStoreToDoc(activity, PACKAGE_DOC)
    }
}
