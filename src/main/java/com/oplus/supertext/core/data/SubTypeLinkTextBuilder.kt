/*
 * Builds a LinkSubTypeTextData from the inherited start, end, linkType and text, plus a subtype
 * that defaults to None.
 */
package com.oplus.supertext.core.data

open class SubTypeLinkTextBuilder(
) : LinkBuilder() {
    var subType: LinkSubType = LinkSubType.None

    override fun build(): LinkTextData {
        return LinkSubTypeTextData(
            startIndex = this.start,
            endIndex = this.end,
            linkType = this.linkType,
            text = this.text,
            linkSubType = this.subType
        )
    }
}
