package com.coloros.ocrscanner.shortcut;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.coloros.ocrscanner.utils.LogUtils;

/**
 * Back handling for pages opened from another app's shortcut: back goes on to the scanner mode
 * that the shortcut names (its intent action) instead of the page below, and a result kept across
 * a restore can be shown again in a dialog.
 */
public class ShortcutHelper {
    private static final String TAG = "ShortcutHelper";

    /** The package that opened the scanner through a shortcut; null when it was opened normally. */
    private static String entrancePackage;

    private final Activity activity;
    private String result;
    private AlertDialog resultDialog;

    public ShortcutHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setEntrancePackage(String packageName) {
        entrancePackage = packageName;
    }

    public static boolean isShortcutEnabled() {
        return entrancePackage != null;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isResultDialogShowing() {
        return resultDialog != null && resultDialog.isShowing();
    }

    public void showResultDialog() {
        if (result == null || activity.isFinishing()) {
            return;
        }
        resultDialog = new AlertDialog.Builder(activity)
                .setMessage(result)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Opens this app's scanner for the given mode action and closes the current page. */
    public void launch(String action) {
        Intent intent = new Intent(action).setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(TAG, "launch, nothing handles " + action);
        }
        activity.finish();
    }

    public void setAction(String action) {
        launch(action);
    }

    public void setShortcutAction(String action) {
        launch(action);
    }
}
