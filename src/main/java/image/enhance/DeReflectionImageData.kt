/*
 * Immutable value of two optional URI strings and a timeout defaulting to 20.
 */
package image.enhance

data class DeReflectionImageData(
    val outUri: String? = null,
    val uri: String? = null,
    val timeout: Int = 20,
)
