// Stand-in for the UI kit's responsive UIConfig: the window's size class and fold status.
package com.garberex.responsiveui.config

class UIConfig(val status: Status, val windowType: WindowType) {
    enum class Status { FOLD, UNFOLD, UNKNOWN }
    enum class WindowType { SMALL, MEDIUM, LARGE }

    /** The window type. */
    fun d(): WindowType = windowType
}
