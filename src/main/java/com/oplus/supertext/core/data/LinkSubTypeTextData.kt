/*
 * Adds a subtype to link span data; the other values pass to LinkTextData.
 */
package com.oplus.supertext.core.data

open class LinkSubTypeTextData(
    startIndex: Int,
    endIndex: Int,
    linkType: LinkType,
    text: String,
    val linkSubType: LinkSubType
) : LinkTextData(
    startIndex, endIndex, linkType, text
)
