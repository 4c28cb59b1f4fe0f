/*
 * Text item that defaults its title and summary to empty and adds number and name lists.
 */
package app.ui.model

class TextListItem(
    title: CharSequence = "",
    summary: CharSequence = ""
) : BaseTextItem(title, summary) {
    val numbers = mutableListOf<Int>()
    val names = mutableListOf<String>()
}
