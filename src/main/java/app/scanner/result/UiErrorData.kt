/*
 * UiData variant reporting an error message and data type with a finished flag.
 */
package app.scanner.result

data class UiErrorData constructor(
    override val code: Int,
    val finished: Boolean,
    val message: String?,
    val dataType: Int
) : UiData
