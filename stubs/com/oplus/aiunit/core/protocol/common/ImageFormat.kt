// Stand-in for the on-device AI unit SDK's image formats of a frame.
package com.oplus.aiunit.core.protocol.common

enum class ImageFormat {
    kNv21,
    kRgba,
    kRgb,
    kBgr,
    kGray;

    fun value(): Int = ordinal
}
