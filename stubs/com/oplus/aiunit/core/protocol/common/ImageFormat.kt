// Stand-in for the on-device AI unit SDK's image formats of a frame. value (short name e()) is the
// number the service reads.
package com.oplus.aiunit.core.protocol.common

enum class ImageFormat(val value: Int) {
    YUV_NV21(0),
    RGBA_8888(1),
    RGB_888(2),
    BGR_888(3),
    GRAY_8(4);

    fun e(): Int = value
}
