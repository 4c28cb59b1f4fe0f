/*
 * Prepares the document's pre-process file through prepareFileSuspend under the
 * "pre_process_files/" prefix.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import java.io.File

internal suspend fun DocumentEditActivity.preparePreProcessFile(documentInfo: DocumentInfo): File {
    return prepareFileSuspend(documentInfo.preProcessFile, "pre_process_files/")
}
