// Stand-in for the UI kit's animation-level reader under its short name P1.i_2: g() gives the device's AnimLevel number.
package P1

import com.garberex.appcompat.uiutil.AnimLevel

object i_2 {
    /** Rates the device by its processor count: 8 or more is high end, 4 or more mid end, else low end. */
    @JvmStatic
    fun g(): Int {
        val cores = Runtime.getRuntime().availableProcessors()
        return when {
            cores >= 8 -> AnimLevel.HIGN_END.b()
            cores >= 4 -> AnimLevel.MID_END.b()
            else -> AnimLevel.LOW_END.b()
        }
    }
}
