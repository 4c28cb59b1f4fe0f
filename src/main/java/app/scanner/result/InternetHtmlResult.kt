/*
 * Wraps one nullable string result, compared by value as a data class.
 */
package app.scanner.result

data class InternetHtmlResult(
    val result: String?
)
