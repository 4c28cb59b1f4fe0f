// Stand-in for the backup SDK's logger (the system backup app's plugin SDK, not served by any
// registry): writes to the Android log.
package com.oplus.backup.sdk.common.utils;

import android.util.Log;

public final class BRLog {
    private BRLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
