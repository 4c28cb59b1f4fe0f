package batch

import java.io.File

/** One page handed to a batch conversion: its edited file, rotation, source file and crop points. */
data class BatchInput(
    val docFile: File,
    val rotate: Int,
    val srcFile: File? = null,
    val array: IntArray? = null
)
