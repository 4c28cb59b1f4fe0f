package com.heytap.addon.app;

/**
 * An app-switch notice's enter info, taken from the platform's own info type.
 */
public class OplusAppEnterInfo {
    public String targetName;
    public String launchedFromPackage;

    public OplusAppEnterInfo(com.oplus.app.OplusAppEnterInfo info) {
        targetName = info.targetName;
        launchedFromPackage = info.launchedFromPackage;
    }

    public OplusAppEnterInfo(com.color.app.ColorAppEnterInfo info) {
        targetName = info.targetName;
        launchedFromPackage = info.launchedFromPackage;
    }
}
