// Stand-in for the effects engine's Animator: one named animation of a scene, with start and end listeners.
package com.oplus.vfxsdk.common

class Animator(val name: String) {
    enum class AnimMode { NORMAL, LOOP, REVERSE_LOOP }

    var mode: AnimMode = AnimMode.NORMAL
    internal var startListener: (() -> Unit)? = null
    internal var endListener: (() -> Unit)? = null

    fun setAnimStartListener(listener: (() -> Unit)?) { startListener = listener }
    fun setAnimEndListener(listener: (() -> Unit)?) { endListener = listener }
}
