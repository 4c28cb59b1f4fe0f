/*
 * Search card like the full key/value card, but it renders only the pairs from index 2 on,
 * skipping any with a null key or value. It then fades the whole card in.
 */
package app.scanner.holder

import android.text.Html
import android.view.View
import app.scanner.result.UiBaiduData
import render.ResultCardRenderer

class TrimmedKvCardHolder(itemView: View, collapsed: Boolean) : SearchCardHolder(itemView, collapsed) {

    override fun bindData(searchData: Any, query: String?) {
        super.bindData(searchData, query)
        if (searchData is UiBaiduData) {
            val sb = StringBuilder()
            searchData.data.cardKv?.forEachIndexed { i, cardKv ->
                if (i != 0 && i != 1) {
                    if (cardKv.key != null && cardKv.value != null) {
                        cardKv.key?.let { key ->
                            cardKv.value?.let { value ->
                                sb.append(formatKeyValue(key, value))
                            }
                        }
                    }
                }
            }
            ResultCardRenderer.bindKvText(context, kvView, Html.fromHtml(sb.toString()).toString())
        }
        // Runs for every bind, whatever the data type.
        fadeIn(itemView, 350)
    }
}
