package com.coloros.ocrscanner.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The older tree's small preference store. */
public final class BlackListStore {
    private static final String PREFS = "black_list_store";
    private static final String KEY_COUNT = "count";

    private BlackListStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored count; BaseActivity offers the shortcut back only while it is at most 1. */
    public static int getCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }
}
