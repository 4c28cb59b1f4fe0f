package com.oplus.supertext.core.data

/**
 * The word segmentation result (the JSON text of CwsResult.result): each word with its inclusive
 * character range in the segmented text.
 */
data class CwsResponse(val items: List<CwsResultWrap>)
