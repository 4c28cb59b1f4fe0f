/*
 * Mixes fixed literal ids with platform ids taken from android.R: fade-in and fade-out animations
 * and a fast-out-slow-in interpolator.
 */
package com.oplus.supertext.ostatic;

public final class ThemeAttrs {
    public static int attr1 = 0x7f010035;
    public static int attr2 = 0x7f010043;
    public static int attr3 = 0x7f010045;
    public static int activityOpenEnter = android.R.anim.fade_in;
    public static int activityOpenExit = android.R.anim.fade_out;
    public static int ALPHA_ANIMATION_INTERPOLATOR = android.R.interpolator.fast_out_slow_in;
}
