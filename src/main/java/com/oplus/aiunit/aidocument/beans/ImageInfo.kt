/*
 * Describes one image request: a list of image URIs, target type, optional task id and a
 * timeInterval defaulting to 5000.
 */
package com.oplus.aiunit.aidocument.beans

data class ImageInfo (
    val uri: List<String>,
    val tgtType: String,
    var id : String? = null,
    var timeInterval: Int =5000
)
