package com.coloros.ocrscanner.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.oplus.scanner.common.utils.DocumentUtils;
import com.oplus.scanner.common.utils.ScreenUtils;
import com.oplus.scanner.common.utils.ToastUtils;

/** App-level helpers for the older tree's screens. */
public final class AppUtils {
    private static final String TAG = "AppUtils";

    private AppUtils() {
    }

    public static void onActivityCreated(Activity activity) {
        LogUtils.debug(TAG, "onActivityCreated " + activity.getLocalClassName());
    }

    /** Opens a link in whatever app handles it; without one the link is only logged. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(TAG, "openUrl, no app for " + url);
        }
    }

    /** The launcher icon of another app, or null when it isn't installed. */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The notes app takes recognised text through this action. */
    private static final String ACTION_TEXT_NOTE = "action.nearme.note.textnote";

    /** True when some app takes text for a new note. */
    public static boolean isNoteAvailable(Context context) {
        return getNotePackage(context) != null;
    }

    /** The package of the app that takes text for a new note, or null when none does. */
    public static String getNotePackage(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(
                new Intent(ACTION_TEXT_NOTE), PackageManager.MATCH_DEFAULT_ONLY);
        return (info == null || info.activityInfo == null) ? null : info.activityInfo.packageName;
    }

    /** The user goes back to pick up more pages; the page itself hands the result on. */
    public static void onPickUp(Activity activity) {
        LogUtils.debug(TAG, "onPickUp " + activity.getLocalClassName());
    }

    /** True when the system reports that memory is running low. */
    public static boolean isLowMemory() {
        ActivityManager manager = (ActivityManager) ApplicationHolder.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.lowMemory;
    }

    public static void logInfo(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static boolean isTablet() {
        return ScreenUtils.isTablet();
    }

    /** Saves the text as a new text file in the documents folder. */
    public static void saveText(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        DocumentUtils.saveTextToDocuments(context, "translate_" + System.currentTimeMillis() + ".txt", text);
        ToastUtils.showToast(context, R.string.saved_to_file_manager);
    }
}
