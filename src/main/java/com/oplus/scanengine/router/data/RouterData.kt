/*
 * Base of every router result. The type, display text and bitmap are fixed, and the rest are
 * mutable with defaults; codeCount starts at 1.
 */
package com.oplus.scanengine.router.data

import android.graphics.Bitmap
import android.graphics.Rect

import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParsedResultType

/**
 * Subclasses fill these parameters by position, so reordering them changes what each subclass
 * sets.
 */
open class RouterData constructor(
    val type: ParsedResultType,
    val displayResult: String,
    val displayBitmap: Bitmap?,
    var imgByteArray: ByteArrayEntity? = null,
    var isAppBack: Boolean = false,
    var originByteArray: ByteArrayEntity? = null,
    var rect: Rect? = null,
    var codeCount: Int = 1
)
