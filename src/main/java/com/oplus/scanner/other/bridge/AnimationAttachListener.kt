/*
 * Listens for window attach and detach, calling r() on the view when its window attaches and q()
 * when it detaches; a null view makes both calls do nothing.
 */
package com.oplus.scanner.other.bridge

import android.view.ViewTreeObserver

import com.oplus.anim.EffectiveAnimationView

/**
 *
 * 不可见不播放动画
 *
 */
class AnimationAttachListener(private val view: EffectiveAnimationView?) : ViewTreeObserver.OnWindowAttachListener {
    override fun onWindowAttached() {
        view?.r()
    }

    override fun onWindowDetached() {
        view?.q()
    }
}
