// Stand-in for the UI kit's PopupListItem: one entry of a popup list (icon, title, enabled state, id, optional custom view).
package com.garberex.appcompat.poplist

import android.graphics.drawable.Drawable
import android.view.View

open class PopupListItem @JvmOverloads constructor(
    var icon: Drawable? = null,
    var title: String? = null,
    var isEnable: Boolean = true
) {
    constructor(title: String?, enable: Boolean) : this(null, title, enable)

    var id: Int = 0
    var type: Int = 0
    var customView: View? = null
}
