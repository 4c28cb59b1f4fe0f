// Stand-in for the OS extension com.oplus.os.OplusBuild. A stock device has no vendor OS layer, so its version is 0.
package com.oplus.os

object OplusBuild {
    object VERSION {
        @JvmField
        val SDK_VERSION: Int = android.os.SystemProperties.getInt("ro.build.version.oplus.api", 0)
    }

    @JvmStatic
    fun getOplusOSVERSION(): Int = android.os.SystemProperties.getInt("ro.build.version.oplusrom.code", 0)
}
