@file:JvmName("UtilsKt")

package com.oplus.scanengine.tools.utils

import android.graphics.Bitmap
import android.util.Log

/**
 * A null or already-recycled bitmap is skipped. Failures are logged, not thrown.
 */
fun recycleBitmap(bitmap: Bitmap?) {
    runCatching {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }.onFailure {
        Log.d("scanEngine", "recycle bitmap error:$it")
    }
}
