package com.oplus.scanengine.common.data

import android.graphics.Bitmap

/**
 * A result the security check flagged; insecurityType says why.
 */
class InsecurityParseData(
    type: ParsedResultType,
    displayResult: String,
    parsedImg: Bitmap?,
    var insecurityType: String
) : ParseData(type, displayResult, parsedImg)
