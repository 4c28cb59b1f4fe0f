/*
 * Finds the backup-and-restore implementations declared in the app's manifest meta-data and keeps
 * them in one process-wide list. While that list is empty, a call reads every meta-data key
 * starting with "scanner_backup_and_restore" and treats its string value as a class name. It
 * builds that class through its no-argument constructor and stores the key paired with the
 * instance. Once the list has entries, it is returned without rescanning.
 */
package com.oplus.scanner.common.backup

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.scanner.common.utils.LOGD
import com.oplus.scanner.common.utils.LOGE

object BackupAndRestoreGetter {
    private const val TAG = "BackAndRestoreGetter"
    private val backupAndRestoreImpls = mutableListOf<Pair<String, BackupAndRestoreInterface>>()

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAllBackupAndRestoreImpl(context: Context): List<Pair<String, BackupAndRestoreInterface>> {
        if (backupAndRestoreImpls.isEmpty()) {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val bundle = appInfo.metaData
            bundle.keySet().forEach { key ->
                if (key.startsWith("scanner_backup_and_restore")) {
                    runCatching {
                        LOGD(TAG, "getAllBackupAndRestoreImpl $key")
                        // A key whose value is not a string is skipped. A class that fails to
                        // load, construct or cast is logged and skipped, and the other keys are
                        // still read.
                        val implClassName = bundle.getString(key) ?: return@forEach
                        val instance = Class.forName(implClassName).getDeclaredConstructor()
                            .newInstance() as BackupAndRestoreInterface
                        backupAndRestoreImpls.add(key to instance)
                        return@forEach
                    }.onFailure { error ->
                        LOGE(TAG, "getAllBackupAndRestoreImpl:  error=${error.message}")
                    }
                }
            }
        }
        return backupAndRestoreImpls
    }
}
