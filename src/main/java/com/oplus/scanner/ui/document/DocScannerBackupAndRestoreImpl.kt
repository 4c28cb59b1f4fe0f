/*
 * Implements the app's backup-and-restore interface for the document scanner by forwarding each
 * call to one delegate instance and returning its result. The arguments and callbacks are passed
 * on untouched. The prepare calls and the data calls on this object all reach that same delegate,
 * so any state it keeps between preparing and running a backup or restore is shared across them.
 */
package com.oplus.scanner.ui.document

import android.content.Context
import com.oplus.docscanner.ui.document.backup.SydeNiaBackupAndRestoreImpl
import com.oplus.scanner.common.backup.BackupAndRestoreInterface
import java.io.FileDescriptor

/**
 * Backup and restore entry point that passes every call through unchanged to
 * SydeNiaBackupAndRestoreImpl, so return codes, progress reporting and cancellation all come from
 * that class.
 */
class DocScannerBackupAndRestoreImpl : BackupAndRestoreInterface {
    private val sydeNiaBRImpl = SydeNiaBackupAndRestoreImpl()
    override fun onPrepareBackup(
        context: Context,
        source: String
    ): Triple<String, Long, Int> {
        return sydeNiaBRImpl.onPrepareBackup(context, source)
    }

    override fun onPrepareRestore(
        context: Context,
        source: String,
        version: String?,
        getFileDescriptor: (String) -> FileDescriptor
    ): Int {
        // version is nullable here but non-null in restoreData. It is passed on as received, so
        // the delegate decides what a missing version means.
        return sydeNiaBRImpl.onPrepareRestore(context, source, version, getFileDescriptor)
    }

    override fun backupData(
        updateProgress: (Int) -> Unit,
        getBackupFileDescriptor: (String) -> FileDescriptor,
        registerListener: (() -> Unit) -> Unit
    ): Pair<Int, String> {
        return sydeNiaBRImpl.backupData(
            updateProgress,
            getBackupFileDescriptor,
            registerListener
        )
    }

    override fun restoreData(
        context: Context,
        version: String,
        getFileDescriptor: (String, Boolean) -> FileDescriptor,
        registerCancel: (() -> Unit) -> Unit,
        updateProgress: (Int) -> Unit
    ): Pair<Int, String> {
        return sydeNiaBRImpl.restoreData(
            context,
            version,
            getFileDescriptor,
            registerCancel,
            updateProgress
        )
    }

    companion object {
        private const val TAG = "DocScannerBackupAndRestoreImpl"
    }
}
