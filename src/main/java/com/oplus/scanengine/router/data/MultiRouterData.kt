/*
 * Groups several URL routes under one result of type MULTI. The routers list holds the
 * UrlRouterData entries, and the shared display text and image stay in the base class.
 */
package com.oplus.scanengine.router.data

import android.graphics.Bitmap

import com.oplus.scanengine.common.data.ByteArrayEntity
import com.oplus.scanengine.common.data.ParsedResultType

import java.util.ArrayList

class MultiRouterData(
    displayResult: String,
    bitmap: Bitmap?,
    imgByteArray: ByteArrayEntity?,
    val routers: ArrayList<UrlRouterData>
) : RouterData(
    ParsedResultType.MULTI,
    displayResult,
    bitmap,
    imgByteArray
)
