/*
 * Router data for a type the caller gives. It adds diff, which defaults to 0, and appletName,
 * which defaults to empty. Bitmap and image bytes default to null.
 */
package com.oplus.scanengine.router.data

import android.graphics.Bitmap

import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParsedResultType

class PagesRouterData(
    type: ParsedResultType,
    displayResult: String,
    var diff: Int = 0,
    var appletName: String = "",
    bitmap: Bitmap? = null,
    imgByteArray: ByteArrayEntity? = null
) : RouterData(
    type,
    displayResult,
    bitmap,
    imgByteArray
)
