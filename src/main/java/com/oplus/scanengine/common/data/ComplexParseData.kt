package com.oplus.scanengine.common.data

import android.graphics.Bitmap

/**
 * A result that opens a page inside an app (diff) or a mini-program (appletName).
 */
class ComplexParseData(
    type: ParsedResultType,
    displayResult: String,
    parsedImg: Bitmap?,
    var diff: Int = 0,
    var appletName: String = ""
) : ParseData(type, displayResult, parsedImg)
