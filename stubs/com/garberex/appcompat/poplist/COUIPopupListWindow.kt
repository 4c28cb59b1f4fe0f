// Stand-in for the UI kit's COUIPopupListWindow: a PopupWindow that lists PopupListItems and reports clicks.
package com.garberex.appcompat.poplist

import android.content.Context
import android.os.Build
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

open class COUIPopupListWindow(private val context: Context?) : COUIPopupWindow(context) {
    private var items: List<PopupListItem> = emptyList()
    private val density = context?.resources?.displayMetrics?.density ?: 1f
    private var menuWidth = (200 * density).toInt()
    private var itemClickListener: AdapterView.OnItemClickListener? = null
    private var subMenuClickListener: AdapterView.OnItemClickListener? = null
    private var contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT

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

    /** The listed items, as a property for callers that assign them. */
    var itemList: List<PopupListItem>
        @JvmName("itemList") get() = items
        @JvmName("itemList") set(value) = setItemList(value)

    /** Fixes the popup's height in pixels; the list scrolls inside it. */
    fun setContentHeight(height: Int) {
        contentHeight = height
        if (isShowing) update(width, height)
    }

    /** Listener for clicks in an item's sub-menu; the stand-in's items carry no sub-menu, so it is only kept. */
    fun setSubMenuClickListener(listener: AdapterView.OnItemClickListener?) {
        subMenuClickListener = listener
    }

    /** Dismisses at once, without any exit animation of a subclass. */
    fun forceDismiss() = superDismiss()

    /** Blurs what lies behind the shown popup (API 31+), or stops it. */
    fun setUseBackgroundBlur(use: Boolean) {
        if (!isShowing || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val root = contentView?.rootView ?: return
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = if (use) params.flags or WindowManager.LayoutParams.FLAG_BLUR_BEHIND
        else params.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND.inv()
        params.blurBehindRadius = if (use) (20 * density).toInt() else 0
        (root.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).updateViewLayout(root, params)
    }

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
        height = contentHeight
        showAsDropDown(anchor)
    }
}
