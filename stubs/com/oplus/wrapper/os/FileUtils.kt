// Stand-in for the OS extension com.oplus.wrapper.os.FileUtils: copies a file.
package com.oplus.wrapper.os

import java.io.File

object FileUtils {
    @JvmStatic
    fun copyFile(src: File, dst: File): Boolean = try {
        src.inputStream().use { input -> dst.outputStream().use { input.copyTo(it) } }
        true
    } catch (e: java.io.IOException) {
        false
    }
}
