// Stand-in for the older OS extension com.color.app.ColorAppSwitchManager. App-switch notices come from the host system,
// which a stock device doesn't have: registering is refused (false) and no notice is ever sent.
package com.color.app;

import android.content.Context;

public class ColorAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;

    public interface OnAppSwitchObserver {
        void onActivityEnter(ColorAppEnterInfo info);

        void onActivityExit(ColorAppExitInfo info);

        void onAppEnter(ColorAppEnterInfo info);

        void onAppExit(ColorAppExitInfo info);
    }

    private static final ColorAppSwitchManager INSTANCE = new ColorAppSwitchManager();

    public static ColorAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, ColorAppSwitchConfig config) {
        return false;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return false;
    }
}
