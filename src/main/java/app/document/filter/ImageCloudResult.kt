package app.document.filter

import android.graphics.Bitmap

/**
 * Pairs a nullable result string with a nullable bitmap, compared by value.
 */
data class ImageCloudResult(
    val result: String?,
    val bitmap: Bitmap?
)
