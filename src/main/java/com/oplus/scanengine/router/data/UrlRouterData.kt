/*
 * Router data for one URL-style result. It carries a mutable QRouter and a wxRouteType that
 * defaults to 1.
 */
package com.oplus.scanengine.router.data

import android.graphics.Bitmap

import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.data.QRouter

/**
 * isAppBack goes by position as the fifth argument, which lines up with the isAppBack parameter of
 * RouterData.
 */
class UrlRouterData constructor(
    type: ParsedResultType,
    displayResult: String,
    bitmap: Bitmap?,
    imgByteArray: ByteArrayEntity?,
    var urlInfo: QRouter,
    var wxRouteType: Int = 1,
    isAppBack: Boolean = false
) : RouterData(
    type,
    displayResult,
    bitmap,
    imgByteArray,
    isAppBack
)
