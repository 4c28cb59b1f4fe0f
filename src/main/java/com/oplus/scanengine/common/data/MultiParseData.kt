package com.oplus.scanengine.common.data

import android.graphics.Bitmap

/**
 * A result that several apps can open; each choice is one router.
 */
class MultiParseData(
    type: ParsedResultType,
    displayResult: String,
    parsedImg: Bitmap?,
    var routers: ArrayList<UrlParseData>
) : ParseData(type, displayResult, parsedImg)
