// Stand-in for the UI kit's COUIPopupListWindow: a PopupWindow that lists PopupListItems and reports clicks.
package com.garberex.appcompat.poplist

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

open class COUIPopupListWindow(private val context: Context?) : COUIPopupWindow(context) {
    private var items: List<PopupListItem> = emptyList()
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private var menuWidth = (200 * density).toInt()
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    val listView: ListView = ListView(context).apply {
        background = GradientDrawable().apply {
            cornerRadius = 12 * density
            setColor(0xFFFFFFFF.toInt())
        }
    }

    private val adapter = object : BaseAdapter() {
        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun isEnabled(position: Int) = items[position].isEnable
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]
            item.customView?.let { return it }
            val pad = (16 * density).toInt()
            return (convertView as? TextView ?: TextView(context)).apply {
                text = item.title
                isEnabled = item.isEnable
                setPadding(pad, pad, pad, pad)
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null)
            }
        }
    }

    init {
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            itemClickListener?.onItemClick(parent, view, position, id)
        }
        contentView = listView
        isFocusable = true
    }

    fun setItemList(list: List<PopupListItem>) {
        items = list
        adapter.notifyDataSetChanged()
    }

    fun getItemList(): List<PopupListItem> = items

    fun setDismissTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
    }

    fun setMenuWidth(width: Int) {
        menuWidth = width
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        itemClickListener = listener
    }

    /** Shows the list under the anchor view; the flag asks for the kit's opening animation, which isn't drawn here. */
    open fun show(anchor: View?, animate: Boolean) = show(anchor)

    /** Shows the list under the anchor view. */
    open fun show(anchor: View?) {
        if (anchor == null || anchor.windowToken == null) return
        width = menuWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        showAsDropDown(anchor)
    }
}
