/*
 * Opens a FileOutputStream that creates or truncates the given file.
 */
package com.oplus.docscanner.ui.document.dragsort

import java.io.File
import java.io.FileOutputStream

internal fun openFileOutputStream(file: File): FileOutputStream {
    return FileOutputStream(file)
}
