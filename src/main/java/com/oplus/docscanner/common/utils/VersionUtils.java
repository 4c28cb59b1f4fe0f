/*
 * Answers fixed capability checks and whether the platform is Android 15 or newer.
 */
package com.oplus.docscanner.common.utils;

import android.os.Build;

public final class VersionUtils {

    public static final VersionUtils instance = new VersionUtils();

    private VersionUtils() {

    }

    public static final boolean isEnabled() {
        return true;
    }

    public static final boolean isAvailable() {
        return true;
    }

    public static final boolean isAndroid15OrLater() {
        // Android 15 is API level 35, the first value above 34.
        return Build.VERSION.SDK_INT > 34;
    }
}
