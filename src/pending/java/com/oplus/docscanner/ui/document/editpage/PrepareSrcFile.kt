/*
 * Prepares the document's source file through prepareFileSuspend under the "src_files/" prefix.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import java.io.File

internal suspend fun DocumentEditActivity.prepareSrcFile(documentInfo: DocumentInfo) : File {
    return prepareFileSuspend(documentInfo.srcFile, "src_files/")
}
