package logging;

import android.util.Log;

/** Writes a line to the system log. */
public final class Logger {
    public static void log(String msg) {
        Log.d("Logger", msg);
    }
}
