/*
 * Gives each of the ten SuperTextEventListener callbacks it overrides an empty body, so a subclass
 * overrides only the events it reacts to. Every argument, such as the two rects or the link list,
 * is ignored.
 */
package supertext.ui

import android.graphics.Rect
import app.supertext.SuperTextEventListener
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.SuperTextData
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.interfaces.SelectTextType

internal abstract class EmptySuperTextListener : SuperTextEventListener {
    override fun onTextStart(text: String?) {
    }

    override fun onTextEnd(text: String?) {
    }

    override fun onSelectTypeChanged(selectTextType: SelectTextType) {
    }

    override fun onSelectionChanged(hasSelection: Boolean) {
    }

    override fun onSuperTextData(superTextData: SuperTextData) {
    }

    override fun onLongPressStart() {
    }

    override fun onPopupItemSelected(popupItem: PopupItem) {
    }

    override fun onLinkClicked(type: String?, link: List<LinkBuilder>) {
    }

    override fun onRectsChanged(rect1: Rect, rect2: Rect) {
    }

    override fun onDismiss() {
    }
}
