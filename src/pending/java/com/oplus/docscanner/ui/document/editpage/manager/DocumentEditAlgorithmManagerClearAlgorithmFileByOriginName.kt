/*
 * Deletes each file in the manager's edited directory whose base name matches a given original
 * file name, logging each deletion. Any exception is caught, logged and returned as a failed
 * Result rather than thrown.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.FilesUtils

/**
 * 通过原始名称，清理已编辑过滤、增强文件
 *
 * @param originName 原始文件名称
 * @return [Result]
 */
internal suspend fun clearAlgorithmFileByOriginName(
    receiver: DocumentEditAlgorithmManager,
    originName: String
): Result<Unit?> = kotlin.runCatching {
    // Keeps only the text before the first dot, e.g. "scan.v2.jpg" gives "scan"; a name with no
    // dot is used whole.
    val name = originName.split(".").first()
    val files = receiver.editedDirectoryOf.listFiles()
    // A null listing deletes nothing and still yields a successful Result.
    files?.forEach { file ->
        if (file.name.split(".").first() == name || file.name.startsWith("${name}_")) {
            // With name "scan", both "scan.png" (same base name) and "scan_1.jpg" (underscore
            // prefix) are removed, but "scanner.jpg" is kept.
            FilesUtils.deleteFilePath(file.path)
            DocScannerLog.debug(
                tag = "DocumentEditAlgorithmManager",
                message = "clearAlgorithmFileByOriginName, delete:${file.path}"
            )
        }
    }
}.onFailure { e ->
    DocScannerLog.error(
        tag = "DocumentEditAlgorithmManager",
        message = "clearAlgorithmFileByOriginName, e:${e.message}"
    )
}
