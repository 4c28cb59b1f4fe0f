/*
 * Gives a parsed result of a caller-chosen type that displays exactly its stored text; it can be
 * subclassed.
 */
package com.oplus.scanengine.core.data

import com.oplus.zxing.ParsedResult
import com.oplus.zxing.ParsedResultType

open class SimpleResultParser(type: ParsedResultType, private val text: String, val diff: Int = 0,
                              var appletName: String = ""
) : ParsedResult(type){
    override fun getDisplayResult(): String {
        return text
    }

}
