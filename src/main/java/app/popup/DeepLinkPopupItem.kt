/*
 * A popup list entry built on y_2 from a drawable, a title and true, carrying the PopupItem and
 * nlpKey that a click handler reads back.
 */
package app.popup

import android.graphics.drawable.Drawable
import com.garberex.appcompat.poplist.y_2
import com.oplus.supertext.interfaces.PopupItem

open class DeepLinkPopupItem(
    drawable: Drawable?,
    title: String?,
    val popupItem: PopupItem,
    val nlpKey: String
) : y_2(drawable, title, true) {
    init {
        B(1)
    }
}
