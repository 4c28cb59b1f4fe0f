package render

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Puts a search card's key-value lines (already joined into plain text) into the card's text
 * view; a card without any such line hides the view.
 */
object ResultCardRenderer {

    @JvmStatic
    fun bindKvText(context: Context, view: TextView, text: String) {
        val lines = text.trim()
        view.text = lines
        view.visibility = if (lines.isEmpty()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun renderCard(context: Context, view: TextView, text: String) = bindKvText(context, view, text)
}
