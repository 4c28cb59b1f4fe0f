/*
 * An immutable value holding two integer dimensions and a string named base64.
 */
package image.model

data class ImageRequestData(
    val width: Int,
    val height: Int,
    val base64: String
)
