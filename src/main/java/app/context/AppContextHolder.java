/*
 * Stores a non-null Context in a static field and then passes it to SdkInitializer.init; a null
 * argument is logged and ignored.
 */
package app.context;

import android.content.Context;

import logging.Logger;
import sdk.SdkInitializer;

public class AppContextHolder {
    public static Context context;

    public static void init(Context context) {
        if (context == null) {
            Logger.log("init context is null");
            return;
        }
        AppContextHolder.context = context;
        SdkInitializer.init(context);
    }
}
