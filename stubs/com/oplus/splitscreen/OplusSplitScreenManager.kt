// Stand-in for the vendor framework's split-screen manager (a system service of the device, not rebuilt).
// The host has no vendor split-screen service, so the screen is never reported as split.
package com.oplus.splitscreen

class OplusSplitScreenManager private constructor() {

    val isInSplitScreenMode: Boolean
        get() = false

    companion object {
        private val instance = OplusSplitScreenManager()

        @JvmStatic
        fun getInstance(): OplusSplitScreenManager = instance
    }
}
