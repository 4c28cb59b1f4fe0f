/*
 * After the parent binds the card, this holder turns a `UiBaiduData` key/value list into plain
 * text, hands it to `ResultCardRenderer` with `kvView`, and fades the item in.
 */
package app.scanner.holder

import android.text.Html
import android.view.View
import render.ResultCardRenderer
import app.scanner.result.UiBaiduData

class SecuritySearchViewHolder(itemView: View, supportBlackTheme: Boolean) : SearchCardHolder(itemView, supportBlackTheme) {
    override fun bindData(searchData: Any, searchId: String?) {
        super.bindData(searchData, searchId)
        if (searchData is UiBaiduData) {
            val htmlBuilder = StringBuilder()

            searchData.data.cardKv?.forEachIndexed { index, info ->
                val key: String? = info.key
                val value: String? = info.value

                // Skips the first two entries and any pair with a null key or value; with three
                // valid entries, only the third is appended.
                if (index != 0 && index != 1 && key != null && value != null) {
                    htmlBuilder.append(formatKeyValue(key, value))
                }
            }

            // Parsing and then calling `toString()` strips the markup and colors, leaving plain
            // text with `<br/>` turned into line breaks.
            val cardContent: String = Html.fromHtml(htmlBuilder.toString()).toString()
            ResultCardRenderer.renderCard(context, kvView, cardContent)
        }
        // The fade runs even when the data is not `UiBaiduData`.
        fadeIn(itemView, 350L)
    }
}
