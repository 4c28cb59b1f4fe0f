// Stand-in for the OS extension com.oplus.wrapper.os.UserHandle: Android's own user id.
package com.oplus.wrapper.os

object UserHandle {
    @JvmStatic
    fun myUserId(): Int = android.os.UserHandle.myUserId()
}
