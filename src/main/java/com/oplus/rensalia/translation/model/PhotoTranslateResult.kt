/*
 * Photo translation result; data-class equals, hashCode and copy use only angle, while the other
 * fields start null.
 */
package com.oplus.rensalia.translation.model

data class PhotoTranslateResult(
    var angle: Double = 0.0
){
    var from: String? = null
    var to: String? = null
    var algorithmModel: Int? = null
    var translate: List<PhotoTranslateItem>? = null
    var renderImage: String? = null
}
