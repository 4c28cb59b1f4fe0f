/*
 * Forwards the window attach and detach events of a view tree to the given animation view, calling
 * r when the window is attached and q when it is detached.
 */
package com.oplus.docscanner.ui.document.editpage

import android.view.ViewTreeObserver
import com.oplus.anim.EffectiveAnimationView

class WindowAttachListener internal constructor(
    private val view: EffectiveAnimationView?
): ViewTreeObserver.OnWindowAttachListener {

    override fun onWindowAttached() {
        view?.r()
    }

    override fun onWindowDetached() {
        view!!.q()
    }
}
