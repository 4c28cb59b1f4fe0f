/*
 * Link span data that also keeps start and end time strings as given.
 */
package com.oplus.supertext.core.data

class TimedLinkTextData(
    startIndex: Int,
    endIndex: Int,
    linkType: LinkType,
    text: String,
    val startTimeMills: String,
    val endTimeMills: String
) : LinkTextData(startIndex, endIndex, linkType, text)
