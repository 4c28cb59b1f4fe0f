/*
 * Holds a private lambda that opens a FileOutputStream for a given File.
 */
package com.oplus.scanner.ui.document.dragsort

import java.io.File
import java.io.FileOutputStream

@Suppress("unused")
private val OutputStream: (File)
-> FileOutputStream = { file ->
    file.outputStream()
}
