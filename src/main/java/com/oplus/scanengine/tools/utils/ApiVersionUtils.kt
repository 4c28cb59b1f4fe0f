/*
 * Exposes platform API levels from Lollipop to S as constants and reports whether the running
 * device is at or above each one by comparing Build.VERSION.SDK_INT with that constant. Each check
 * is a plain greater-or-equal test, so a device that passes a newer check also passes every older
 * one. @JvmStatic lets Java callers use these members as static methods.
 */
package com.oplus.scanengine.tools.utils

import android.os.Build

object ApiVersionUtils {

    const val L = Build.VERSION_CODES.LOLLIPOP
    const val L_MR1 = Build.VERSION_CODES.LOLLIPOP_MR1
    const val M = Build.VERSION_CODES.M
    const val N = Build.VERSION_CODES.N
    const val N_MR1 = Build.VERSION_CODES.N_MR1
    const val O = Build.VERSION_CODES.O
    const val O_MR1 = Build.VERSION_CODES.O_MR1
    const val P = Build.VERSION_CODES.P
    const val Q = Build.VERSION_CODES.Q
    const val R = Build.VERSION_CODES.R
    const val S = Build.VERSION_CODES.S

    /**
     * Reads SDK_INT on every access instead of caching it.
     */
    @JvmStatic
    val apiVersion: Int
        get() = Build.VERSION.SDK_INT

    @JvmStatic
    fun isL(): Boolean {
        return Build.VERSION.SDK_INT >= L
    }

    @JvmStatic
    fun isL_MR1(): Boolean {
        return Build.VERSION.SDK_INT >= L_MR1
    }

    @JvmStatic
    fun isM(): Boolean {
        return Build.VERSION.SDK_INT >= M
    }

    @JvmStatic
    fun isN(): Boolean {
        return Build.VERSION.SDK_INT >= N
    }

    @JvmStatic
    fun isN_MR1(): Boolean {
        return Build.VERSION.SDK_INT >= N_MR1
    }

    @JvmStatic
    fun isO(): Boolean {
        return Build.VERSION.SDK_INT >= O
    }

    @JvmStatic
    fun isO_MR1(): Boolean {
        return Build.VERSION.SDK_INT >= O_MR1
    }

    @JvmStatic
    fun isP(): Boolean {
        return Build.VERSION.SDK_INT >= P
    }

    @JvmStatic
    fun isQ(): Boolean {
        return Build.VERSION.SDK_INT >= Q
    }

    @JvmStatic
    fun isR(): Boolean {
        // For example, on API 30 isR() and isQ() return true and isS() returns false.
        return Build.VERSION.SDK_INT >= R
    }

    @JvmStatic
    fun isS(): Boolean {
        return Build.VERSION.SDK_INT >= S
    }
}
