/*
 * Link text data that adds unit fields (source code, value, index and flag) on top of the sub-type
 * link fields; UnitLinkBuilder builds it.
 */
package com.oplus.supertext.core.data

class AiLinkData(
    startIndex: Int,
    endIndex: Int,
    linkType: LinkType,
    text: String,
    linkSubType: LinkSubType,
    val unitSrcCode: String,
    val unitValue: String,
    val unitIndex: Int,
    val unitFlag: Boolean
) : LinkSubTypeTextData(
    startIndex,
    endIndex,
    linkType,
    text,
    linkSubType
) {

}
