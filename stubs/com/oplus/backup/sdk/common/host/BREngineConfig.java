// Stand-in for the backup SDK's BREngineConfig (the system backup app's plugin SDK, not served by
// any registry): what the backup host tells a plugin about one backup or restore run.
package com.oplus.backup.sdk.common.host;

import android.os.Bundle;

public class BREngineConfig {
    private String backupRootPath;
    private String restoreRootPath;
    private String cacheAppDataFolder;
    private String source;
    private int brType;
    private final Bundle bundle = new Bundle();

    public String getBackupRootPath() {
        return backupRootPath;
    }

    public void setBackupRootPath(String backupRootPath) {
        this.backupRootPath = backupRootPath;
    }

    public String getRestoreRootPath() {
        return restoreRootPath;
    }

    public void setRestoreRootPath(String restoreRootPath) {
        this.restoreRootPath = restoreRootPath;
    }

    public String getCacheAppDataFolder() {
        return cacheAppDataFolder;
    }

    public void setCacheAppDataFolder(String cacheAppDataFolder) {
        this.cacheAppDataFolder = cacheAppDataFolder;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** 0 for a backup, 1 for a restore. */
    public int getBrType() {
        return brType;
    }

    public void setBrType(int brType) {
        this.brType = brType;
    }

    /** Further values of the run, such as "features" or "decrypt_path". */
    public Bundle getBundle() {
        return bundle;
    }
}
