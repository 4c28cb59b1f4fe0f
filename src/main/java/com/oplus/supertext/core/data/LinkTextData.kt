/*
 * Holds a link's start and end indexes, type and text, plus a mutable builder reference that
 * starts null.
 */
package com.oplus.supertext.core.data

open class LinkTextData(
    val startIndex: Int,
    val endIndex: Int,
    val linkType: LinkType,
    val text: String
) {
    var builder: LinkBuilder? = null
    override fun toString(): String {
        return "LinkTextData(startIndex=$startIndex, endIndex=$endIndex, linkType=$linkType, text='$text')"
    }

}
