/*
 * Builds TimedLinkTextData from the inherited start, end, linkType and text plus two time strings,
 * each empty unless assigned before build.
 */
package com.oplus.supertext.core.data

class TimedLinkTextBuilder(
) : LinkBuilder() {
    var startTimeMills: String = ""
    var endTimeMills: String = ""

    override fun build(): LinkTextData {
        return TimedLinkTextData(
            startIndex = this.start,
            endIndex = this.end,
            linkType = this.linkType,
            text = this.text,
            startTimeMills = this.startTimeMills,
            endTimeMills = this.endTimeMills
        )
    }
}
