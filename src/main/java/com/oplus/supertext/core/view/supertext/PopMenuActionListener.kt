/*
 * Maps each text-tool popup button to an action on one SuperTextView. Select-all goes straight to
 * the view. Translate, share, search and copy each build an Intent with a fixed action and hand
 * it, with the view's context, to the touch controller's startDrag.
 */
package com.oplus.supertext.core.view.supertext

import android.content.Intent
import com.oplus.supertext.core.view.PopMenuTextToolView

class PopMenuActionListener(private val view: SuperTextView) :
    PopMenuTextToolView.OnToolItemClickListener {

    override fun onSelectAll() {
        view.selectAll()
    }

    override fun onTranslate() {
        view.touchController.startDrag(view.context, Intent("com.oplus.intent.action.TRANSLATE_FOR_TEXT_SWIPE_VIEW"))
    }

    override fun onShare() {
        view.touchController.startDrag(view.context, Intent("com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW"))
    }

    override fun onSearch(text: String?) {
        // Only search carries the selected text, as an extra. A null text is passed through
        // unchanged.
        view.touchController.startDrag(view.context, Intent("com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW").putExtra(
            "intent_extra_select_text", text
        ))
    }

    override fun onCopy() {
        view.touchController.startDrag(view.context, Intent("com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW"))
    }
}
