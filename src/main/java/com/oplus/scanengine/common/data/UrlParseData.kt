/*
 * Adds routing details and a route type to ParseData for link results; entity stays null and
 * isBack stays false.
 */
package com.oplus.scanengine.common.data

import android.graphics.Bitmap

class UrlParseData : ParseData {
    var urlInfo: QRouter
    var wxRouteType: Int = 1

    constructor(type: ParsedResultType, displayResult: String, parsedImg: Bitmap?, urlInfo: QRouter, wxRouteType: Int = 1)
            : super(type, displayResult, parsedImg) {
        this.urlInfo = urlInfo
        this.wxRouteType = wxRouteType
    }

    override fun toString(): String {
        // Appends the router's own toString to the base fields.
        return super.toString() + ", urlInfo:$urlInfo"
    }

}
