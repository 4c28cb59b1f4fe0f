/*
 * Holds a lambda that creates and starts a new "analyzerImageReaderThread" HandlerThread each time
 * it is invoked.
 */
package com.oplus.scanner.ui.preview.camera_2

import android.os.HandlerThread

private val analyzerImageReaderThread = {
    HandlerThread("analyzerImageReaderThread").apply {
        start()
    }
}
