package app.scanner.result

import java.io.File

/** What the document conversion service returns for a batch: the page file, result path, rotation, status. */
class BatchRecord(
    var docFile: File? = null,
    var resultPath: String? = null,
    var rotate: Int = 0,
    var status: Int = 0
)
