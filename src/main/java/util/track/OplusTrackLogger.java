/*
 * Logs through android.util.Log with a fixed prefix added to each tag. Verbose, debug and info are
 * dropped, and their supplier is never called, unless setEnabled(true) was called. Warn and error
 * always log.
 */
package util.track;

import android.util.Log;

public class OplusTrackLogger {

    /**
     * Shared by all callers and false by default, so low-level logging stays off until it is
     * enabled.
     */
    private static boolean enabled;

    public static void verbose(String tag, MessageSupplier<String> msgSupplier){
        if (enabled){
            Log.v("OplusTrack-"+tag, msgSupplier.get());
        }
    }

    public static void debug(String tag, MessageSupplier<String> msgSupplier){
        if (enabled){
            Log.d("OplusTrack-"+tag, msgSupplier.get());
        }
    }

    public static void info(String tag, MessageSupplier<String> msgSupplier){
        if (enabled) {
            Log.i("OplusTrack-" + tag, msgSupplier.get());
        }
    }

    public static void warn(String tag, MessageSupplier<String> msgSupplier){
        Log.w("OplusTrack-"+tag, msgSupplier.get());
    }

    public static void error(String tag, MessageSupplier<String> msgSupplier){
        Log.e("OplusTrack-"+tag, msgSupplier.get());
    }

    public static void setEnabled(boolean enabled) {
        OplusTrackLogger.enabled = enabled;
    }
}
