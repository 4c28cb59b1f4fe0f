// Stand-in for the on-device AI unit SDK's messenger: the AI service sends later results of a
// request (progress, async answers) to it as frame packages.
package com.oplus.aiunit.core.callback

import com.oplus.aiunit.core.FramePackage

interface IAIMessenger {
    fun send(framePackage: FramePackage?): Int

    interface MessengerCallback {
        fun send(framePackage: FramePackage?): Int
    }

    abstract class Stub : IAIMessenger
}
