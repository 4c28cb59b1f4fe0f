/*
 * Backs up data from every registered backup implementation into an OcrScanner folder under the
 * engine's backup root. onCreate must run first to set backupPath. onPrepare or onPreview then
 * gathers each implementation's version, byte size and item count. onBackup writes version.json,
 * device_info.json and then each implementation's own data, and onDestroy reports the counts and
 * the outcome. Implementations get callbacks that add to completeCount, open files relative to
 * backupPath and register cancel hooks for onCancel to run.
 */
package com.oplus.scanner.common.backup

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import com.google.gson.JsonObject
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.BackupPlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import java.io.File

class ScannerBackupPlugin : BackupPlugin() {
    companion object {
        private const val TAG = "ScannerBackupPlugin"

        private const val BACKUP_FOLDER = "SydeNia"

        private const val SECRET_FOLDER = "Encrypt"

        private const val UPDATE_PROGRESS_INTERVAL = 1000
    }

    /**
     * Holds one property per implementation key; it stays null, and version.json is not written,
     * unless onPrepare or onPreview ran before onBackup.
     */
    private var backupVersionMap: JsonObject? = null

    @Volatile
    private var backupResult: Int = 1

    /**
     * Sum of the deltas that the implementations pass to the onProgress callback.
     */
    private var completeCount = 0

    private var maxCount = 0

    private var allFileSize: Long = 0

    private var errorCode: Int = 0

    private var errorDesc: String = ""

    /**
     * Uptime in milliseconds of the last progress push; starting at 0 lets the first call push
     * once a second of uptime has passed.
     */
    private var lastUpdateTime: Long = 0

    /**
     * Hooks that implementations register during backupData; onCancel runs them all and onDestroy
     * empties the list.
     */
    private val cancelListeners: ArrayList<() -> Unit> = ArrayList()

    /**
     * Set only in onCreate; every path in backupFiles, backupDeviceInfo and backupVersionMap is
     * built from it.
     */
    var backupPath: String? = null

    override fun onCreate(context: Context?, handler: BRPluginHandler?, config: BREngineConfig?) {
        super.onCreate(context, handler, config)
        if (config != null) {
            backupPath = config.backupRootPath + File.separator + "OcrScanner"
        }

        LogUtils2.logDebug(TAG, "onCreate")
    }

    override fun onPrepare(bundle: Bundle?): Bundle {
        LogUtils2.logDebug(TAG, "onPrepare")

        // A fresh bundle shadows the parameter, so nothing the engine passes in is read.
        val bundle = Bundle()
        context?.run {
            loadBackupFiles(this)
        }
        ProgressHelper.putMaxCount(bundle, maxCount)
        return bundle
    }

    /**
     * Runs the same scan as onPrepare and also reports the total byte size.
     */
    override fun onPreview(bundle: Bundle?): Bundle {
        LogUtils2.logDebug(TAG, "onPreview")
        val bundle = Bundle()
        context?.run {
            loadBackupFiles(this)
        }
        ProgressHelper.putMaxCount(bundle, maxCount)
        ProgressHelper.putPreviewDataSize(bundle, allFileSize)
        return bundle
    }

    override fun onBackup(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onBackup start")
        backupFiles()
        LogUtils2.logDebug(TAG, "onBackup end")
    }

    override fun onPause(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onPause")
    }

    override fun onCancel(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onCancel")
        // A later impl that does not succeed overwrites this with its own result code.
        backupResult = 3
        for (processCancel in cancelListeners) {
            processCancel()
        }
    }

    override fun onContinue(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onContinue")
    }

    override fun onDestroy(bundle: Bundle?): Bundle {
        val bundle = Bundle()
        ProgressHelper.putMaxCount(bundle, maxCount)
        ProgressHelper.putCompletedCount(bundle, completeCount)
        ProgressHelper.putBRResult(bundle, backupResult)
        // Failure details go in only for result 2; a success or a cancel carries none.
        if (backupResult == 2) {
            ProgressHelper.putFailedInfo(bundle, errorCode, "", errorDesc)
        }
        if (brEngineConfig.source == "BackupRestore") {
            // Relative to the backup root, e.g. "OcrScanner/SydeNia/Encrypt" where the separator
            // is "/".
            val encryptFolder =
                "OcrScanner${File.separator}$BACKUP_FOLDER${File.separator}$SECRET_FOLDER"
            bundle.putString("encrypt_folder", encryptFolder)
        }
        LogUtils2.logDebug(TAG, "onDestroy:  errorCode=$errorCode , errorDesc=$errorDesc")
        LogUtils2.logDebug(TAG, "onDestroy:  maxCount=$maxCount , completeCount=$completeCount")
        // Emptying the list means a later onCancel runs none of this session's hooks.
        cancelListeners.clear()
        return bundle
    }

    private fun backupFiles() {
        LogUtils2.logDebug(TAG, "backupFiles")

        val registerListener: (() -> Unit) -> Unit = { onCancel ->
            cancelListeners.add(onCancel)
        }

        // Turns a bare name into a descriptor under backupPath, e.g. "a.db" becomes backupPath +
        // separator + "a.db".
        val getBackupFileDescriptor = { fileName: String ->
            val filePath = backupPath + File.separator + fileName
            getFileDescriptor(filePath)
        }
        // Returns Unit explicitly so the lambda matches the callback type that backupData expects.
        val onProgress = { delta: Int ->
            completeCount += delta
            updateProgress()
            Unit
        }

        // The two metadata files are written before any implementation data.
        backupVersionMap()
        backupDeviceInfo()
        // Implementations run one after another on this thread, in the order the getter returns
        // them.
        BackupAndRestoreGetter.getAllBackupAndRestoreImpl(context).forEach {
            val result =
                it.second.backupData(onProgress, getBackupFileDescriptor, registerListener)
            // Only an impl that does not succeed overwrites backupResult, errorCode and errorDesc,
            // so onDestroy reports the last such outcome.
            if (result.first != 0) {
                processResult(result.first, result.second)
            }
        }
    }

    private fun backupDeviceInfo() {
        val jsonObj = JsonObject()
        jsonObj.addProperty("android_version", Build.VERSION.SDK_INT)
        jsonObj.addProperty("isExport", PkgUtils.isExport(context))
        jsonObj.addProperty("app_version", PkgUtils.getAppVersionName(context))

        val fd = getFileDescriptor(
            backupPath + File.separator + "device_info.json"
        )
        FileDescriptorUtils.writeFileContent(fd, jsonObj.toString())
    }

    private fun backupVersionMap() {
        // Skipped when the version map was never built.
        backupVersionMap?.let { versionMap ->
            val fd = getFileDescriptor(
                backupPath + File.separator + "version.json"
            )
            FileDescriptorUtils.writeFileContent(fd, versionMap.toString())
        }
    }

    /**
     * Resetting the totals first keeps onPrepare followed by onPreview from counting twice. For
     * example, implementations returning size 500 with count 3 and size 200 with count 2 give
     * allFileSize 700 and maxCount 5. If two entries share a key, Gson keeps the later version
     * value.
     */
    private fun loadBackupFiles(context: Context) {
        allFileSize = 0L
        maxCount = 0
        backupVersionMap = JsonObject()
        BackupAndRestoreGetter.getAllBackupAndRestoreImpl(context).forEach {
            val result =
                it.second.onPrepareBackup(context, brEngineConfig.source)
            backupVersionMap?.addProperty(it.first, result.first)
            allFileSize += result.second
            maxCount += result.third
        }
    }

    /**
     * For example, code 500 sets backupResult to 2 and keeps 500 and its text for onDestroy to
     * report, while code 10001 sets it to 3.
     */
    private fun processResult(errorCode: Int, errorDesc: String) {
        // 1: success, 2: failure, 3: cancelled
        backupResult = when (errorCode) {
            0 -> 1
            10001 -> 3
            else -> 2
        }
        this.errorCode = errorCode
        this.errorDesc = errorDesc
    }

    private fun updateProgress() {
        val currentTime = SystemClock.elapsedRealtime()
        // Sends at most one update per UPDATE_PROGRESS_INTERVAL ms: after a push at 5000, a call
        // at 5600 is dropped and one at 6000 goes out. A dropped delta is still counted in
        // completeCount, so the next push or onDestroy includes it.
        if (currentTime - lastUpdateTime < UPDATE_PROGRESS_INTERVAL) {
            return
        }

        val bundle = Bundle()
        LogUtils2.logDebug(
            TAG,
            "updateProgress:  total=${maxCount} , completed=${completeCount}"
        )

        ProgressHelper.putMaxCount(bundle, maxCount)
        ProgressHelper.putCompletedCount(bundle, completeCount)
        pluginHandler.updateProgress(bundle)
        lastUpdateTime = currentTime
    }

}
