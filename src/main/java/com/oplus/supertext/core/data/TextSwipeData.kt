/*
 * Describes a swipe over text with the start and end line, the text index and the point data for
 * each end.
 */
package com.oplus.supertext.core.data

data class TextSwipeData(
    val startLine: Int,
    val endLine: Int,
    val startText: Int,
    val endText: Int,
    val startTextPointData: TextPointData,
    val endTextPointData: TextPointData
)
