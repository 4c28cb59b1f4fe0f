/*
 * Opens a FileOutputStream on the receiver file, which truncates existing content.
 */
package com.oplus.scanner.ui.document.editpage.frag

import java.io.File
import java.io.FileOutputStream

private fun File.openOutputStream() = FileOutputStream(this)
