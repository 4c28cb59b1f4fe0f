/*
 * Forwards a deep-link popup item action to a SuperTextView that is held only through a
 * WeakReference, so this listener does not keep the view alive.
 */
package com.oplus.supertext.core.view.supertext

import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.interfaces.PopupItem
import java.lang.ref.WeakReference
import supertext.link.OnDeepLinkItemClickListener

class DeeplinkActionListener(private val reference: WeakReference<SuperTextView>) :
    OnDeepLinkItemClickListener {

    override fun onItemAction(popupItem: PopupItem) {
        SuperTextLog.info("SuperTextView", "onItemAction mDeeplinkManager")
        val superTextView = reference.get()
        // Drops the action when the view has been collected or is detached from its window.
        if (superTextView == null || !superTextView.isAttachedToWindow) return
        superTextView.handleDeepLinkItemClick(popupItem)
    }
}
