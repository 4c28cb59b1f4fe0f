/*
 * Renders a car search result by parsing the item's value string from JSON into a car value. The
 * key becomes the title and img is loaded into the image view. The price and every complete cardKv
 * pair are joined into one detail string, turned into plain text by Html.fromHtml and passed to
 * TextBinder with the two detail views.
 */
package com.oplus.scanner.ui.panel.result.common.adapter.recycler.search.viewholder

import app.scanner.holder.BaseSearchViewHolder
import android.text.Html
import android.view.View
import binder.TextBinder
import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.base.datas.SearchResult
import com.oplus.scanner.common.utils.JsonParseUtils
import resources.StringRes

class CarViewHolder(itemView: View) : BaseSearchViewHolder(itemView) {

    override fun bindData(searchData: Any, placeholder: String?) {
        // Any other result type, a null value, or a JSON string that parses to null leaves every
        // view untouched for this item.
        if (searchData is SearchResult.CarAbstract) {
            searchData.value?.let { value ->
                val carBaikeValue = JsonParseUtils.fromJson<SearchResult.CarBaikeValue>(value, object :
                    TypeToken<SearchResult.CarBaikeValue>() {}.type)
                carBaikeValue?.let {
                    bindText(titleView(), it.key)
                    loadImage(imageView(), it.img, placeholder)
                    val builder = StringBuilder()
                    it.price?.let {
                        builder.append(formatLabel(StringRes.priceLabel, it))
                    }
                    it.cardKv?.forEach {
                        if(it.name !=null && it.value != null){
                            builder.append(formatKeyValue(it.name!!, it.value!!))
                        }
                    }
                    val content : String = Html.fromHtml(builder.toString()).toString()
                    TextBinder.bind(detailView(), detailTextView(), content)
                }
            }
        }
    }

}
