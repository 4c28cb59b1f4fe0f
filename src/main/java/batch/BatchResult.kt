package batch

import java.io.File

/** The outcome of a batch conversion for one page: where the result lies and its status. */
data class BatchResult(
    val docFile: File? = null,
    val resultPath: String? = null,
    val rotate: Int = 0,
    val status: Int = 0,
    val suffix: String? = null
)
