/*
 * Gives one API over the platform's whitelist manager for reading global whitelists and for adding
 * or removing per-package stage protection. The constructor builds only the backend for the
 * current platform from the given Context, and every method checks PlatformHelper.isOplus() again
 * to call that same backend. Lists come straight from the backend and are returned as is, with no
 * copying or null handling here.
 */
package com.heytap.addon.app;

import android.app.OppoWhiteListManager;
import android.content.Context;

import platform.PlatformHelper;

import java.util.ArrayList;

public class OplusWhiteListManager {
    /**
     * Package-private and set only on the newer platform; null otherwise.
     */
    android.app.OplusWhiteListManager mOplusWhiteListManager;
    /**
     * Set only on the older platform; at most one of these two fields is non-null.
     */
    OppoWhiteListManager mOppoWhiteListManager;

    public OplusWhiteListManager(Context context) {
        if (PlatformHelper.isOplus()) {
            mOplusWhiteListManager = new android.app.OplusWhiteListManager(context);
        } else {
            mOppoWhiteListManager = new OppoWhiteListManager(context);
        }
    }

    public ArrayList<String> getGlobalWhiteList() {
        if (PlatformHelper.isOplus()) {
            return mOplusWhiteListManager.getGlobalWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList();
        }
    }

    /**
     * phaseId and the other arguments in this class are passed through unchanged, so their ranges
     * and meaning are whatever the backend accepts.
     */
    public ArrayList<String> getGlobalWhiteList(int phaseId) {
        if (PlatformHelper.isOplus()) {
            return mOplusWhiteListManager.getGlobalWhiteList(phaseId);
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList(phaseId);
        }
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        if (PlatformHelper.isOplus()) {
            return mOplusWhiteListManager.getGlobalProcessWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalProcessWhiteList();
        }
    }

    public ArrayList<String> getStageProtectListFromPkg(String pkgName, int id) {
        if (PlatformHelper.isOplus()) {
            return mOplusWhiteListManager.getStageProtectListFromPkg(pkgName, id);
        } else {
            return mOppoWhiteListManager.getStageProtectListFromPkg(pkgName, id);
        }
    }

    /**
     * stageExpiredTime goes to the backend as given; this class does not check or convert it.
     */
    public void addStageProtectInfo(String pkgName, long stageExpiredTime) {
        if (PlatformHelper.isOplus()) {
            mOplusWhiteListManager.addStageProtectInfo(pkgName, stageExpiredTime);
        } else {
            mOppoWhiteListManager.addStageProtectInfo(pkgName, stageExpiredTime);
        }
    }

    public void removeStageProtectInfo(String pkgName) {
        if (PlatformHelper.isOplus()) {
            mOplusWhiteListManager.removeStageProtectInfo(pkgName);
        } else {
            mOppoWhiteListManager.removeStageProtectInfo(pkgName);
        }
    }
}
