/*
 * Open model that pairs a title and summary with mutable lists and counters, which start empty or
 * zero.
 */
package app.ui.model

open class BaseTextItem(
    val title: CharSequence,
    val summary: CharSequence
) {
    val tags = mutableListOf<String>()
    val notes = mutableListOf<String>()
    var priority = 0
    var size = 0
    var position = 0
}
