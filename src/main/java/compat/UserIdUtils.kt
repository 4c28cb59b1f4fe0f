package compat

import android.os.Process

object UserIdUtils {
    /** Each Android user owns a range of 100000 uids, so the current user is the uid's range. */
    private const val PER_USER_RANGE = 100000

    @JvmStatic
    fun getUserId(): Int = Process.myUid() / PER_USER_RANGE
}
