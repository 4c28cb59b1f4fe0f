// Stand-in for the native tracking engine's frame record (device library not on this machine).
package com.oplus.imageengine.tracking

import ocr.wrap.FrameSize

class FrameInfo(frameSize: FrameSize, val frameNumber: Long, val clipType: Int) {
    val width: Int = frameSize.width
    val height: Int = frameSize.height
}
