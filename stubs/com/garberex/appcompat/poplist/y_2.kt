// Stand-in for the UI kit's popup list item under its short name y_2, with its builder a_2.
package com.garberex.appcompat.poplist

import android.graphics.drawable.Drawable
import android.view.View

open class y_2 @JvmOverloads constructor(icon: Drawable? = null, title: String? = null, enable: Boolean = true) :
    PopupListItem(icon, title, enable) {
    constructor(title: String?, enable: Boolean) : this(null, title, enable)

    /** Sets the item type. */
    fun B(type: Int) { this.type = type }

    /** The item's id. */
    fun m(): Int = id

    class a_2 {
        private val item = y_2()
        fun D(id: Int) = apply { item.id = id }
        fun J(title: String?) = apply { item.title = title }
        fun F(enable: Boolean) = apply { item.isEnable = enable }
        fun G(type: Int) = apply { item.type = type }
        fun z(view: View?) = apply { item.customView = view }
        fun x(): y_2 = item
    }
}
