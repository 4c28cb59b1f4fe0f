package com.heytap.addon.app;

import platform.PlatformHelper;

/**
 * The activities and packages an app-switch observer watches, held in the platform's own config
 * type: only the field for the running platform (PlatformHelper.isOplus()) is set.
 */
public class OplusAppSwitchConfig {
    com.oplus.app.OplusAppSwitchConfig mOplusAppSwitchConfig;
    com.color.app.ColorAppSwitchConfig mAppSwitchConfig;

    public OplusAppSwitchConfig() {
        if (PlatformHelper.isOplus()) {
            mOplusAppSwitchConfig = new com.oplus.app.OplusAppSwitchConfig();
        } else {
            mAppSwitchConfig = new com.color.app.ColorAppSwitchConfig();
        }
    }
}
