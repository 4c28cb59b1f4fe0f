package com.coloros.ocrscanner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.oplus.scanner.common.utils.ApplicationHolder;
import com.oplus.scanner.common.utils.NetworkUtils;

import java.util.Locale;

/** Locale and package checks for the older tree's screens. */
public final class CommonUtils {
    /** The system translate app, which holds the offline translation packages. */
    public static final String TRANSLATE_PACKAGE = "com.coloros.translate";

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

    public static boolean isNoNetwork() {
        return !NetworkUtils.isNetworkAvailable(ApplicationHolder.getApplication());
    }

    /** Saving a text needs the shared storage; without it the save action is hidden. */
    public static boolean shouldHideSave() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The offline packages are the system translate app's; without that app there is nothing to open. */
    public static boolean shouldHideOfflineDownload() {
        return ApplicationHolder.getApplication().getPackageManager()
                .getLaunchIntentForPackage(TRANSLATE_PACKAGE) == null;
    }
}
