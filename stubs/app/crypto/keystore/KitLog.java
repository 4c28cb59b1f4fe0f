// Stand-in for the crypto kit's KitLog: its error log, written to Android's log.
package app.crypto.keystore;

import android.util.Log;

public final class KitLog {
    private KitLog() {
    }

    public static void logError(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }
}
