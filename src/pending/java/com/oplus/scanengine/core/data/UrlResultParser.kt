/*
 * Holds QRouter entries under a given result type.
 */
package com.oplus.scanengine.core.data

import com.oplus.scanengine.core.router.QRouter
import com.oplus.zxing.ParsedResult
import com.oplus.zxing.ParsedResultType

class UrlResultParser(type: ParsedResultType, val routers: ArrayList<QRouter>) :
    ParsedResult(type) {
    override fun getDisplayResult(): String {
        // Display text is the list's string form, each entry's text inside brackets.
        return "$routers"
    }
}
