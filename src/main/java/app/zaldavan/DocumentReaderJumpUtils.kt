/*
 * Opens a saved document in a viewer app. It prefers the package andes.oplus.documentsreader, then
 * cn.wps.moffice.lite, and otherwise uses any app that handles a VIEW intent for the uri and MIME
 * type. Callers that hold only a file path first ask the media scanner to index it. The scan
 * callback shows a toast naming the save folder and, once a uri is known, makes the same three-way
 * choice. Each launch path builds its own VIEW intent and logs a start failure instead of throwing
 * it.
 */
package app.zaldavan

import resources.StringResources
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ToastUtil
import java.io.File

object DocumentReaderJumpUtils {
    @JvmStatic
    private fun isPackageInstalled(activity: Activity, packageName: String): Boolean {
        val packageManager = activity.packageManager
        // A missing package manager counts as not installed.
        if (packageManager == null) {
            return false
        }
        // With flags 0, an absent package makes getPackageInfo throw NameNotFoundException, which
        // maps to false.
        return try {
            packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun scanFile(
        context: Context,
        filePath: String,
        onScanCompletedListener: MediaScannerConnection.OnScanCompletedListener
    ) {
        try {
            // The scan runs asynchronously, and the listener is called later with the path and the
            // uri the scanner produced.
            MediaScannerConnection.scanFile(context, arrayOf(filePath), null, onScanCompletedListener)
        } catch (t: Throwable) {
            DocScannerLog.error(
                "DocumentReaderJumpUtils",
                "scanFile error " + t.message
            )
        }
    }

    @JvmStatic
    fun startDocumentReader(
        activity: Activity,
        uri: Uri,
        type: String,
        isFromExport: Boolean
    ) {
        // The first installed package wins, so a device with both readers always uses
        // andes.oplus.documentsreader.
        if (isPackageInstalled(activity, "andes.oplus.documentsreader")) {
            startDocumentReaderBySelf(activity, uri, type, isFromExport)
        } else if (isPackageInstalled(activity, "cn.wps.moffice.lite")) {
            startDocumentReaderByWPS(activity, uri, type)
        } else {
            startDocumentReaderByOthers(activity, uri, type)
        }
    }

    @JvmStatic
    fun scanFileAndOpen(activity: Activity, file: File, type: String) {
        val absolutePath = file.absolutePath
        scanPathAndStartReader(activity, absolutePath, type)
    }

    @JvmStatic
    fun scanPathAndStartReader(activity: Activity, absolutePath: String, type: String) {
        DocScannerLog.debug(
            "DocumentReaderJumpUtils",
            "scan file absolutePath=$absolutePath"
        )
        scanFile(
            activity, absolutePath,
            MediaScannerConnection.OnScanCompletedListener { path, uri ->
                startReaderAfterScan(activity, type, path, uri)
            })
    }

    /**
     * The uri is null when the scanner could not add the file. No reader is started in that
     * case.
     */
    @JvmStatic
    private fun startReaderAfterScan(activity: Activity, type: String, path: String?, uri: Uri?) {
        DocScannerLog.debug(
            "DocumentReaderJumpUtils",
            "scan file and startDocumentReader uri=$uri"
        )
        // The toast appears before the null check, so the save location is shown even when the
        // scan fails.
        ToastUtil.showToastText(
            activity,
            activity.getString(StringResources.bottom_panel_save_path, FilesUtils2.ocrScannerDirPath)
        )
        if (uri == null) {
            DocScannerLog.error("DocumentReaderJumpUtils", "scan file failed path=$path")
            return
        }
        if (isPackageInstalled(activity, "andes.oplus.documentsreader")) {
            // isFromExport is always false on this path.
            startDocumentReaderBySelf(activity, uri!!, type, false)
        } else if (isPackageInstalled(activity, "cn.wps.moffice.lite")) {
            startDocumentReaderByWPS(activity, uri!!, type)
        } else {
            startDocumentReaderByOthers(activity, uri!!, type)
        }
    }

    @JvmStatic
    private fun startDocumentReaderByOthers(activity: Activity, uri: Uri, type: String) {
        DocScannerLog.debug(
            "DocumentReaderJumpUtils",
            "startDocumentReaderByOthers"
        )
        val intent = Intent()
        intent.setDataAndType(uri, type)
        // No package is set, so the system resolves the handler. If no app matches, startActivity
        // throws and the catch below logs it.
        intent.setAction("android.intent.action.VIEW")
        // new task with read permission on the uri, single top
        intent.setFlags(268435457)
        // addFlags combines with the flags set above instead of replacing them as setFlags does.
        intent.addFlags(536870912)
        try {
            activity.startActivity(intent)
        } catch (t: Throwable) {
            DocScannerLog.errorWithCause(
                "DocumentReaderJumpUtils",
                "startDocumentReaderByOthers error",
                t
            )
        }
    }

    @JvmStatic
    private fun startDocumentReaderBySelf(
        activity: Activity,
        uri: Uri,
        type: String,
        isFromExport: Boolean
    ) {
        DocScannerLog.debug(
            "DocumentReaderJumpUtils",
            "startDocumentReaderBySelf"
        )
        val intent = Intent()
        intent.setDataAndType(uri, type)
        intent.setAction("android.intent.action.VIEW")
        // This repeats the caller's check. If it fails, the intent stays implicit and any VIEW
        // handler may open the document.
        if (isPackageInstalled(activity, "andes.oplus.documentsreader")) {
            intent.setPackage("andes.oplus.documentsreader")
        }
        intent.setFlags(268435457)
        intent.addFlags(536870912)
        // Only this launch path sends the isFromExport extra.
        intent.putExtra("isFromExport", isFromExport)
        try {
            activity.startActivity(intent)
        } catch (t: Throwable) {
            DocScannerLog.errorWithCause(
                "DocumentReaderJumpUtils",
                "startDocumentReaderBySelf error",
                t
            )
        }
    }

    @JvmStatic
    private fun startDocumentReaderByWPS(activity: Activity, uri: Uri, type: String) {
        DocScannerLog.debug(
            "DocumentReaderJumpUtils",
            "startDocumentReaderByWPS"
        )
        val intent = Intent()
        intent.setDataAndType(uri, type)
        intent.setAction("android.intent.action.VIEW")
        if (isPackageInstalled(activity, "cn.wps.moffice.lite")) {
            intent.setPackage("cn.wps.moffice.lite")
        }
        // These are the same flags that the other two launch paths set.
        intent.setFlags(268435457)
        intent.addFlags(536870912)
        try {
            activity.startActivity(intent)
        } catch (t: Throwable) {
            DocScannerLog.errorWithCause(
                "DocumentReaderJumpUtils",
                "startDocumentReaderByWPS error",
                t
            )
        }
    }
}
