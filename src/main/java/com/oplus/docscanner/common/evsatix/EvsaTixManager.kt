/*
 * Restores one package. restoreApp opens the controller's connection with a
 * RestoreEvsaTixCallback. On confirm, that callback either finishes at once if the package is
 * already installed, or shows a loading dialog while the controller restores it and then passes
 * the result to the EvsaTixListener. queryAppInfo reads the label and icon for the same package
 * from the provider.
 */
package com.oplus.docscanner.common.evsatix

import resources.StringResources
import android.content.Context
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.PackageUtils
import dialog.LoadingDialogBuilder

@Suppress(names = ["unused"])
class EvsaTixManager(private val packageName: String) {
    private var controller = EvsaTixController(AppContextHolder.getAppContext())
    private var providerController = EvsaTixProviderController(AppContextHolder.getAppContext())

    fun queryAppInfo() = providerController.queryAppInfo(packageName)

    fun restoreApp(context: Context, evsaTixInfo: EvsaTixInfo, callback: EvsaTixListener, onActionFinished: (() -> Unit)?) {
        controller.open()
        // The callback is set right after open; on a fresh bind the connection is delivered later,
        // so it reaches this callback.
        controller.setCallback(RestoreEvsaTixCallback(context, this, evsaTixInfo, callback, onActionFinished))
    }

    private fun internalInstallApp(context: Context, evsaTixInfo: EvsaTixInfo, callback: EvsaTixListener) {
        val dialog = createInstallingDialog(context) // 显示安装中对话框
        controller.restoreApp(evsaTixInfo.packageName) { result ->
            DocScannerLog.debug("EvsaTixManager", "internalInstallApp -> restore result is $result")
            // The dialog is dismissed before the listener sees the result, for success and failure
            // alike.
            dialog.dismiss()
            callback.onResult(result) // 将回调结果传递给 EvsaTixListener
        }
    }

    private class RestoreEvsaTixCallback(private val context: Context, private val manager: EvsaTixManager, private val evsaTixInfo: EvsaTixInfo, private val listener: EvsaTixListener, private val onActionFinished: (() -> Unit)?) : EvsaTixCallback {
        override fun onConfirm() {
            val isInstalled = PackageUtils.isPackageInstalled(context, manager.packageName) // 检查是否已安装
            DocScannerLog.debug("EvsaTixManager", "restoreApp -> onOpen installed = $isInstalled")
            if (!isInstalled) {
                manager.internalInstallApp(context, evsaTixInfo, listener)
            } else {
                onActionFinished?.invoke()
            }
        }

        /**
         * Only logs: after a failed bind or a disconnect, neither the listener nor
         * onActionFinished runs.
         */
        override fun onCancel() {
            DocScannerLog.debug("EvsaTixManager", "restoreApp -> onClose")
        }
    }

    /**
     * Touches outside the dialog do not dismiss it; the restore result closes it.
     */
    private fun createInstallingDialog(context: Context): androidx.appcompat.app.AlertDialog = LoadingDialogBuilder(context, context.getString(StringResources.installingApp)).show().also {
        it.setCanceledOnTouchOutside(false)
    }
}
