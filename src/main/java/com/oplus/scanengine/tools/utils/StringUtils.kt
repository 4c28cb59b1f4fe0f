/*
 * Converts between string arrays and comma-joined text, so [a, b] becomes a,b and back. An empty
 * array gives an empty string, which stringToArray turns into null, and an element containing a
 * comma splits into extra elements on the way back.
 */
package com.oplus.scanengine.tools.utils

object StringUtils {

    private const val SPLIT = ","

    fun arrayToString(array: Array<String>): String {
        var str = ""
        for (i in array.indices) {
            str = if (i == array.size - 1) {
                str + array[i]
            } else {
                str + array[i] + SPLIT
            }
        }
        return str
    }

    fun stringToArray(str: String?): Array<String>? {
        if (null == str || str.isEmpty()) {
            return null
        }
        return str.split(SPLIT).toTypedArray()
    }
}
