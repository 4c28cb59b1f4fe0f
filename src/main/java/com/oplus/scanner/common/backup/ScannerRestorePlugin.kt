/*
 * Restores data from the OcrScanner folder under the engine's restore root back into every
 * registered implementation. onCreate sets backupPath, and that must happen before any other call
 * uses it. onPrepare sums the item counts that the implementations expect, passing each one the
 * engine's decrypt_path and a file opener. onRestore reads version.json, which the backup side
 * writes, and gives each implementation its stored version along with callbacks for files, cancel
 * hooks and throttled progress. onDestroy then reports the result and counts.
 */
package com.oplus.scanner.common.backup

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.google.gson.JsonParser
import com.oplus.backup.sdk.common.host.BREngineConfig
import com.oplus.backup.sdk.component.BRPluginHandler
import com.oplus.backup.sdk.component.plugin.RestorePlugin
import com.oplus.backup.sdk.host.listener.ProgressHelper
import com.oplus.scanner.common.utils.LogUtils2
import java.io.File
import java.io.FileDescriptor

class ScannerRestorePlugin: RestorePlugin() {
    companion object {
        const val TAG = "ScannerRestorePlugin"

        private const val BACKUP_FOLDER = "SydeNia"

        private const val SECRET_FOLDER = "Encrypt"

        private const val UPDATE_PROGRESS_INTERVAL = 1000
    }

    /**
     * Added to by every onPrepare call and never reset.
     */
    private var maxCount = 0

    private var completeCount = 0

    /**
     * lateinit: stays unset if onCreate got a null config, and reading it then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var backupPath: String

    private val cancelListeners: ArrayList<() -> Unit> = ArrayList()

    /**
     * Starts at 1 and changes only through onCancel or an implementation returning a non-zero
     * code.
     */
    private var restoreResult: Int = 1

    private var errorCode: Int = 0

    private var errorDesc: String = ""

    private var lastUpdateTime: Long = 0

    override fun onCreate(context: Context?, handler: BRPluginHandler?, config: BREngineConfig?) {
        super.onCreate(context, handler, config)
        if (config != null) {
            backupPath = config.restoreRootPath + File.separator + "OcrScanner"
        }
        LogUtils2.logDebug(TAG, "onCreate")
    }

    override fun onPrepare(bundle: Bundle?): Bundle {
        LogUtils2.logDebug(TAG, "onPrepare")

        // Opens a name relative to backupPath, e.g. "x.json" becomes backupPath + separator +
        // "x.json".
        val getRestoreFileDescriptor: (String) -> FileDescriptor = { fileName: String ->
            getFileDescriptor(backupPath + File.separator + fileName)
        }
        BackupAndRestoreGetter.getAllBackupAndRestoreImpl(context).forEach {
            // Bundle.getString gives null when the engine set no decrypt_path, and each
            // implementation receives that null.
            maxCount += it.second.onPrepareRestore(context, brEngineConfig.source, brEngineConfig.bundle.getString("decrypt_path"), getRestoreFileDescriptor)
        }

        val returnBundle = Bundle()
        returnBundle.putInt("max_count", maxCount)
        if (brEngineConfig.source == "BackupRestore") {
            val encryptFolder =
                "OcrScanner${File.separator}$BACKUP_FOLDER${File.separator}$SECRET_FOLDER"
            returnBundle.putString("encrypt_folder", encryptFolder)
        }
        return returnBundle
    }

    override fun onPreview(bundle: Bundle?): Bundle {
        LogUtils2.logDebug(TAG, "onPreview")
        return Bundle()
    }

    override fun onRestore(bundle: Bundle?) {
        // true uses the name as a full path as given; false resolves it under backupPath.
        val getRestoreFileDescriptor: (String, Boolean) -> FileDescriptor =
            { fileName, isNotBinding ->
            if (isNotBinding) {
                getFileDescriptor(fileName)
            }
            else {
                getFileDescriptor(backupPath + File.separator + fileName)
            }
        }
        val registerListener: (() -> Unit) -> Unit = { onCancel ->
            cancelListeners.add(onCancel)
        }

        val versionFileDescriptor =
            getRestoreFileDescriptor("version.json", false)
        val versionData = FileDescriptorUtils.readFileContent(versionFileDescriptor)
        // An unreadable or missing file yields null here, and every implementation then gets an
        // empty version string.
        val versionMap = versionData?.run {
            JsonParser.parseString(versionData).asJsonObject
        }

        val onProgress = { delta: Int ->
            completeCount += delta
            updateProgress()
            Unit
        }

        BackupAndRestoreGetter.getAllBackupAndRestoreImpl(context).forEach {
            // An implementation whose key is not in the file also gets "".
            val version = versionMap?.getAsJsonPrimitive(it.first)?.asString ?: ""
            val result = it.second.restoreData(context, version, getRestoreFileDescriptor, registerListener, onProgress)
            // Only an impl that does not succeed overwrites restoreResult, errorCode and errorDesc,
            // so onDestroy reports the last such outcome.
            if (result.first != 0) {
                processResult(result.first, result.second)
            }
        }

        LogUtils2.logDebug(TAG, "onRestore")
    }

    override fun onPause(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onPause")
    }

    override fun onCancel(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onCancel")
        // A later impl that does not succeed overwrites this with its own result code.
        restoreResult = 3
        for (processCancel in cancelListeners) {
            processCancel()
        }
    }

    override fun onContinue(bundle: Bundle?) {
        LogUtils2.logDebug(TAG, "onContinue")
    }

    override fun onDestroy(bundle: Bundle?): Bundle {
        val returnBundle = Bundle()
        ProgressHelper.putBRResult(returnBundle, restoreResult)
        ProgressHelper.putMaxCount(returnBundle, maxCount)
        ProgressHelper.putCompletedCount(returnBundle, completeCount)

        // Emptying the list after the bundle is built means a later onCancel runs none of this
        // session's hooks.
        cancelListeners.clear()
        LogUtils2.logDebug(TAG, "onDestroy:  maxCount=$maxCount , completed=$completeCount")
        return returnBundle
    }

    private fun updateProgress() {
        val currentTime = SystemClock.elapsedRealtime()
        // Same one-per-second throttle as the backup side; deltas skipped here still count in
        // completeCount, which onDestroy reports.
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

    /**
     * For example, code 10001 sets restoreResult to 3 and code 7 sets it to 2, each keeping the
     * code and its text.
     */
    private fun processResult(errorCode: Int, errorDesc: String) {
        // 1: success, 2: failure, 3: cancelled
        restoreResult = when (errorCode) {
            0 -> 1
            10001 -> 3
            else -> 2
        }
        this.errorCode = errorCode
        this.errorDesc = errorDesc
    }
}
