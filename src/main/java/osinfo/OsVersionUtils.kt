package osinfo

import android.os.Build

/**
 * The version of the OS the program runs on, sent to the search and mall servers in the
 * Coloros-Version header: the platform's API level.
 */
object OsVersionUtils {
    @JvmStatic
    fun getOsVersion(): Int = Build.VERSION.SDK_INT
}

/** The same version under the name the mall client reads. */
typealias OsVersionInfo = OsVersionUtils
