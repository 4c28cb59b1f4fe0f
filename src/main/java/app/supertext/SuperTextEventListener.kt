package app.supertext

import android.graphics.Rect
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.SuperTextData
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.interfaces.SelectTextType

/**
 * Events of the super text view: recognised text shown and cleared, selection changes, menu items
 * and links chosen by the user.
 */
interface SuperTextEventListener {
    fun onTextStart(text: String?)

    fun onTextEnd(text: String?)

    fun onSelectTypeChanged(selectTextType: SelectTextType)

    fun onSelectionChanged(hasSelection: Boolean)

    fun onSuperTextData(superTextData: SuperTextData)

    fun onLongPressStart()

    fun onPopupItemSelected(popupItem: PopupItem)

    fun onLinkClicked(type: String?, link: List<LinkBuilder>)

    fun onRectsChanged(rect1: Rect, rect2: Rect)

    fun onDismiss()
}
