/*
 * Animation ids: anim1 is a fixed literal, and ALPHA_ANIMATION_DURATION is a platform integer
 * resource id, not a count of milliseconds.
 */
package com.oplus.supertext.ostatic;

public final class AnimRes {
    public static int anim1 = 0x7f0a0013;
    public static int ALPHA_ANIMATION_DURATION = android.R.integer.config_shortAnimTime;
}
