package com.heytap.addon.app;

/**
 * An app-switch notice's exit info, taken from the platform's own info type.
 */
public class OplusAppExitInfo {
    public String targetName;
    public String resumingPackageName;
    public String resumingActivityName;

    public OplusAppExitInfo(com.oplus.app.OplusAppExitInfo info) {
        targetName = info.targetName;
        resumingPackageName = info.resumingPackageName;
        resumingActivityName = info.resumingActivityName;
    }

    public OplusAppExitInfo(com.color.app.ColorAppExitInfo info) {
        targetName = info.targetName;
        resumingPackageName = info.resumingPackageName;
        resumingActivityName = info.resumingActivityName;
    }
}
