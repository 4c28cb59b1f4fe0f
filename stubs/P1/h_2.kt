// Stand-in for the UI kit's blur switch under its short name P1.h_2: a() tells whether window blur can be used.
package P1

import android.os.Build

object h_2 {
    /** Window blur exists from API 31 on. */
    @JvmStatic
    fun a(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
