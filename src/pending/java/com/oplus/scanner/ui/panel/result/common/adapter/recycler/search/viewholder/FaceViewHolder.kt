/*
 * Renders a person result whose data is JSON nested twice. bindData parses the result's baike
 * string into an outer object, and setData parses that object's own baike string into the inner
 * record that fills the views. The inner record supplies the image, title, extra and abstract text
 * plus a link. It also has up to ten optional fields, which become labelled detail text in a fixed
 * order.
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

/**
 * @Description 人脸搜索
 */
class FaceViewHolder(itemView: View) : BaseSearchViewHolder(itemView) {

    private fun setData(
        faceBaike: SearchResult.FaceBaike,
        baikeJson: String?, placeholder: String?
    ) {
        // This checks the outer object's baike field. bindData passes that same field as
        // baikeJson, so the check also guards the string being parsed.
        if (faceBaike.baike != null) {
            val baike = JsonParseUtils.fromJson<SearchResult.FaceBaikeInner>(baikeJson, object : TypeToken<SearchResult.FaceBaikeInner>() {}.type)
            baike?.let {
                loadImage(imageView(), it.st, placeholder)
                bindText(titleView(), it.ne)
                bindText(extraView(), it.subNe)
                bindText(abstractView(), it.abstract)
                bindLink(abstractView(), it.url)

                // Each non-null field below adds one labelled entry, in the order written. For
                // example, with only height and zy set, the detail text holds the height entry
                // followed by the occupation entry.
                val builder = StringBuilder()
                it.gj?.let {
                    builder.append(formatLabel(StringRes.nationalityLabel, it))
                }
                it.minzu?.let {
                    builder.append(formatLabel(StringRes.ethnicityLabel, it))
                }
                it.birthplace?.let {
                    builder.append(formatLabel(StringRes.birthplaceLabel, it))
                }
                it.birth?.let {
                    builder.append(formatLabel(StringRes.birthDateLabel, it))
                }
                it.xingzuo?.let {
                    builder.append(formatLabel(StringRes.constellationLabel, it))
                }
                it.xuexing?.let {
                    builder.append(formatLabel(StringRes.bloodTypeLabel, it))
                }
                it.height?.let {
                    builder.append(formatLabel(StringRes.heightLabel, it))
                }
                it.weight?.let {
                    builder.append(formatLabel(StringRes.weightLabel, it))
                }
                it.zy?.let {
                    builder.append(formatLabel(StringRes.occupationLabel, it))
                }
                it.zp?.let {
                    builder.append(formatLabel(StringRes.worksLabel, it))
                }
                // Html.fromHtml turns the joined markup into plain text before TextBinder receives
                // it.
                val content : String = Html.fromHtml(builder.toString()).toString()
                TextBinder.bind(detailView(), detailTextView(), content)
            }
        }

    }

    override fun bindData(searchData: Any, placeholder: String?) {
        if (searchData is SearchResult.FaceResult) {
            searchData.baike?.let {
                val faceBaike = JsonParseUtils.fromJson<SearchResult.FaceBaike>(it, object : TypeToken<SearchResult.FaceBaike>() {}.type)
                faceBaike?.let {
                    setData(it, faceBaike.baike, placeholder)
                }
            }
        }
    }
}
