/*
 * Describes one document request: source URL, target type, page count, optional task id and a
 * timeInterval defaulting to 5000.
 */
package com.oplus.aiunit.aidocument.beans

data class DocumentInfo (
    val documentUrl: String,
    val isFormat: Boolean? = true,
    val pageCount: Int? =0,
    val tgtType: String,
    var id : String? = null,
    var timeInterval: Int = 5000
)
