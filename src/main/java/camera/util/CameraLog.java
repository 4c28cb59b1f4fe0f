/*
 * Wraps android.util.Log so every message carries a shared prefix: each method turns the caller's
 * tag into a prefixed tag through buildTag, which formats it once and caches it in a static map.
 * Debug, info and verbose output depend on debugEnabled, which the static block sets to true.
 * Warnings and errors log regardless of that flag.
 */
package camera.util;

import android.util.Log;

import java.util.HashMap;

public final class CameraLog {
    private static boolean debugEnabled;
    private static HashMap<String, String> tagCache;

    static {
        tagCache = new HashMap<>();
        debugEnabled = true;
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(buildTag(tag), message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(buildTag(tag), message);
    }

    private static String buildTag(String tag) {
        // Formatted once per distinct tag, e.g. "Main" becomes "CameraDemo, Main" and later calls
        // reuse the cached string.
        if (tagCache.get(tag) == null) {
            tagCache.put(tag, String.format("CameraDemo, %s", tag));
        }
        return tagCache.get(tag);
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(buildTag(tag), message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(buildTag(tag), message);
        }
    }

    public static void warn(String tag, String message) {
        Log.w(buildTag(tag), message);
    }
}
