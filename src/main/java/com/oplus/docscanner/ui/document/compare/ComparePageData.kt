/*
 * Immutable record of one compare page's image paths, rendered HTML and box strings.
 */
package com.oplus.docscanner.ui.document.compare

data class ComparePageData(
    val compareImagePath: String,
    val originImagePath: String,
    val renderHtmlContent: String,
    val bboxList: List<String>,
)
