/*
 * Checks API levels: one check needs only Android 35 or above, the other also needs the vendor
 * OplusBuild SDK version at 35 or above.
 */
package com.oplus.scanner.common.utils;

import android.os.Build;

import com.oplus.os.OplusBuild;

public final class SdkVersionChecker {

    public static final SdkVersionChecker instance = new SdkVersionChecker();

    private SdkVersionChecker() {
    }

    public static final boolean isOplusSdk35OrAbove() {
        // The platform check comes first, so OplusBuild is read only on API 35+ devices.
        if (Build.VERSION.SDK_INT < 35) {
            return false;
        }
        return OplusBuild.VERSION.SDK_VERSION >= 35;
    }

    /** Android API 35 or above, whatever the vendor SDK. */
    public static boolean isSdk35OrAbove() {
        return Build.VERSION.SDK_INT >= 35;
    }
}
