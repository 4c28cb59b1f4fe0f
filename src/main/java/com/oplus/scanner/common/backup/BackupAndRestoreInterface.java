/*
 * Contract for a backup and restore component with a prepare step and a data step for each
 * direction. File descriptors, cancellation checks and index-file writing are supplied by the
 * caller as Kotlin functions, so implementations receive file access instead of locating files
 * themselves.
 */
package com.oplus.scanner.common.backup;

import android.content.Context;

import androidx.annotation.Keep;

import kotlin.Unit;

import java.io.FileDescriptor;

import kotlin.Pair;
import kotlin.Triple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Keep preserves this interface and its method names through code shrinking.
 */
@Keep
public interface BackupAndRestoreInterface {

    int onPrepareRestore(
            Context context,
            String backupVersion,
            String packageVersion,
            Function1<? super String, FileDescriptor> getFileDescriptor
    );

    /**
     * Returns three values in one Triple: a string, a long and an integer.
     */
    Triple<String, Long, Integer> onPrepareBackup(Context context, String packageVersion);

    /**
     * The index-file writer takes a no-argument function, so the implementation passes in the work
     * to run.
     */
    Pair<Integer, String> backupData(
            Function1<? super Integer, Unit> checkCancelled,
            Function1<? super String, FileDescriptor> getFileDescriptor,
            Function1<? super Function0<Unit>, Unit> writeBackupIndexFileToPhone
    );

    /**
     * Unlike backupData, the descriptor callback here takes a boolean alongside the name.
     */
    Pair<Integer, String> restoreData(
            Context context,
            String packageVersion,
            Function2<? super String, ? super Boolean, FileDescriptor> getFileDescriptor,
            Function1<? super Function0<Unit>, Unit> writeIndexFile,
            Function1<? super Integer, Unit> checkCancelled
    );
}
