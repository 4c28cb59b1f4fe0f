/*
 * Prepares the document's edit file through prepareFileSuspend under the "edit_files/" prefix.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import java.io.File

internal suspend fun DocumentEditActivity.prepareEditFile(documentInfo: DocumentInfo) : File {
    return prepareFileSuspend(documentInfo.editFile, "edit_files/")
}
