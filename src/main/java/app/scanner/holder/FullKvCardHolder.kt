/*
 * Search card that first runs the shared title, subtitle, picture and abstract binding. It then
 * joins every key/value pair whose key and value are both non-null into HTML, renders that as
 * plain text in kvView, and fades the card in.
 */
package app.scanner.holder

import android.text.Html
import android.view.View
import app.scanner.result.UiBaiduData
import render.ResultCardRenderer

class FullKvCardHolder(itemView: View, collapsed: Boolean) : SearchCardHolder(itemView, collapsed) {

    override fun bindData(searchData: Any, query: String?) {
        super.bindData(searchData, query)
        if (searchData is UiBaiduData) {
            val sb = StringBuilder()
            // The index is unused here; a null list or all-incomplete pairs leave kvView with an
            // empty string.
            searchData.data.cardKv?.forEachIndexed { _, cardKv ->
                if (cardKv.key != null && cardKv.value != null) {
                    cardKv.key?.let { key ->
                        cardKv.value?.let { value ->
                            sb.append(formatKeyValue(key, value))
                        }
                    }
                }
            }
            ResultCardRenderer.bindKvText(context, kvView, Html.fromHtml(sb.toString()).toString())
        }
        // The fade runs for any data type, not only UiBaiduData.
        fadeIn(itemView, 350)
    }
}
