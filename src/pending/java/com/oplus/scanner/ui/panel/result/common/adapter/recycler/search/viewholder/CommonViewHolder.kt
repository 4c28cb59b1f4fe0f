/*
 * Renders a general encyclopedia-style result by parsing its value string from JSON. It fills the
 * image, the abstract text and the link first, then the title, extra text and detail text from the
 * ordered cardKv list. Complete key/value pairs are joined, turned into plain text by
 * Html.fromHtml and passed to TextBinder.
 */
package com.oplus.scanner.ui.panel.result.common.adapter.recycler.search.viewholder

import app.scanner.holder.BaseSearchViewHolder
import android.text.Html
import android.view.View
import binder.TextBinder
import com.google.gson.reflect.TypeToken
import com.oplus.scanner.common.base.datas.SearchResult
import com.oplus.scanner.common.utils.JsonParseUtils

class CommonViewHolder(itemView: View) : BaseSearchViewHolder(itemView) {
    override fun bindData(searchData: Any, placeholder: String?) {
        if (searchData is SearchResult.CommonBaiKe) {
            searchData.value?.let { value ->
                val commonValue = JsonParseUtils.fromJson<SearchResult.CommonValue>(value,
                    object : TypeToken<SearchResult.CommonValue>() {}.type) ?: return@let
                loadImage(imageView(), commonValue.pic, placeholder)
                bindText(abstractView(), commonValue.abstract)
                bindLink(abstractView(), commonValue.baikeUrl)
                val builder = StringBuilder()
                // 第一项为标题，第二项为附加信息，其余作为键值对拼接
                commonValue.cardKv?.forEachIndexed { index, it ->
                    when (index) {
                        0 -> bindText(titleView(), it.value)
                        1 -> {
                            bindText(extraView(), it.value)
                        }

                        else -> {
                            if(it.key !=null && it.value != null){
                                builder.append(formatKeyValue(it.key!!, it.value!!))
                            }
                        }
                    }
                }
                val content: String = Html.fromHtml(builder.toString()).toString()
                TextBinder.bind(detailView(), detailTextView(), content)
            }
        }
    }
}
