package com.coloros.ocrscanner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/** Locale and package checks for the older tree's screens. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** True when the device's language is Hindi, so translation defaults to Hindi and English. */
    public static boolean isHindiPreferred() {
        return "hi".equals(Locale.getDefault().getLanguage());
    }

    /** Reads a boolean meta-data flag from another package's application entry; false if absent. */
    public static boolean isMetaDataEnabled(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(key, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
