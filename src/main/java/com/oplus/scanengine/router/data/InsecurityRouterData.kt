/*
 * Router data whose type the caller picks. It adds a mutable insecurityType string to the base
 * text and image fields.
 */
package com.oplus.scanengine.router.data

import android.graphics.Bitmap

import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParsedResultType

class InsecurityRouterData(
    type: ParsedResultType,
    displayResult: String,
    bitmap: Bitmap?,
    imgByteArray: ByteArrayEntity?,
    var insecurityType: String
) : RouterData(
    type,
    displayResult,
    bitmap,
    imgByteArray
)
