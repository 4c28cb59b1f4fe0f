// Stand-in for the OS extension com.oplus.app.OplusAppSwitchManager. App-switch notices come from the host system,
// which a stock device doesn't have: registering is refused (false) and no notice is ever sent.
package com.oplus.app;

import android.content.Context;

public class OplusAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }

    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        return false;
    }

    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return false;
    }
}
