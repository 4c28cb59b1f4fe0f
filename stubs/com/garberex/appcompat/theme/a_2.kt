// Stand-in for the UI kit's theme helper (short name a_2). The kit lays its own colour overlay over a context's theme;
// the app's themes already hold the colours used here, so applying it leaves the theme as it is.
package com.garberex.appcompat.theme

import android.content.Context

class a_2 private constructor() {
    /** Applies the kit's overlay to an activity's theme. */
    fun a(context: Context) {}

    /** Applies the kit's overlay to a context's theme. */
    fun b(context: Context) {}

    companion object {
        private val instance = a_2()

        @JvmStatic
        fun i(): a_2 = instance
    }
}
