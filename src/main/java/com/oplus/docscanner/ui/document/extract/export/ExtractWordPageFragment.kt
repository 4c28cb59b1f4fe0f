/*
 * Reuses the general export layout to show a single Word export row for smart extraction results.
 * A tap on it is sent as SmartExtractionClickType.Export2Word to the listener taken from
 * SmartExtractionExportHelper. initView keeps the layout's PDF row view, hides the picture, Word,
 * PPT and large-picture rows, and rebinds the kept row with the Word title and icon. The listener
 * is read in onViewCreated before clicks are wired and cleared in onDestroyView.
 */
package com.oplus.docscanner.ui.document.extract.export

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.ui.compat.CompatResources
import docscanner.R
import app.resources3.DrawableIds

/**
 * 智能提取  word导出
 */
class ExtractWordPageFragment : Fragment() {

    private var wordExportItem: View? = null
    /**
     * Null after onDestroyView; onWordClick calls it through ?. so taps then are ignored.
     */
    private var exportListener: SmartExtractionClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_document_export, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        exportListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        exportListener = SmartExtractionExportHelper.clickListener
        initView(view)
        bindClickListeners()
    }

    /**
     * 绑定导出的点击事件。
     */
    private fun bindClickListeners() {
        wordExportItem?.setOnClickListener(::onWordClick)
    }

    private fun onWordClick(view: View) {
        exportListener?.onClick(SmartExtractionClickType.Export2Word)
    }

    /**
     * 填充操作为导出列表Item的视图
     *
     * @param view 要填充的View
     * @param titleResId 标题的资源Id
     * @param iconResId 图标的资源Id
     * @param arrowResId 箭头图标的资源Id
     * @param isShowDivider 是否显示分割线
     * @param visibility 整个Item的可见性
     */
    private fun bindExportItem(
        view: View?,
        @StringRes titleResId: Int,
        @DrawableRes iconResId: Int,
        @DrawableRes arrowResId: Int,
        isShowDivider: Boolean,
        visibility: Int = View.VISIBLE
    ) {
        // Unlike the general export screen, the arrow here is set without right-to-left mirroring.
        view?.findViewById<TextView>(R.id.title)?.text = getString(titleResId)
        view?.findViewById<ImageView>(R.id.icon)?.setImageResource(iconResId)
        view?.findViewById<ImageView>(R.id.arrow)
            ?.apply {
                this.setImageResource(arrowResId)
            }
        view?.findViewById<View>(R.id.divider)?.isVisible = isShowDivider
        view?.visibility = visibility
    }

    /**
     * 初始化View
     */
    private fun initView(view: View) {
        // The view with the PDF row id is kept; bindExportItem below overwrites its title and
        // icon, so it appears as the Word row.
        wordExportItem = view.findViewById(R.id.item_export_pdf)
        // GONE removes these rows from layout; a missing id is simply skipped.
        view.findViewById<View>(R.id.item_export_picture)?.visibility = View.GONE
        view.findViewById<View>(R.id.item_export_word)?.visibility = View.GONE
        view.findViewById<View>(R.id.item_export_ppt)?.visibility = View.GONE
        view.findViewById<View>(R.id.item_export_large_picture)?.visibility = View.GONE

        context?.let {
            wordExportItem?.background = CompatResources.getDrawable(it, R.drawable.placeholder)
        }

        // The divider is off because this is the only visible row.
        bindExportItem(wordExportItem, R.string.export_category_word, R.drawable.ic_doc_export2word, DrawableIds.item_arrow, false)
    }
}
