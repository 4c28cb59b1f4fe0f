/*
 * Forwards drive-mode and navigation-app notification queries to whichever notification manager
 * the platform provides, chosen once in the constructor by PlatformHelper.isOplus(). Each method
 * checks the platform again and calls the matching field, so the platform check must give the same
 * answer for the life of the object. A RemoteException from the backend is passed on to the
 * caller.
 */
package com.heytap.addon.app;

import android.app.ColorNotificationManager;
import android.os.RemoteException;

import platform.PlatformHelper;

public class OplusNotificationManager {
    /**
     * Holds the newer platform's notification manager despite its name; it is null on the older
     * platform.
     */
    private android.app.OplusNotificationManager mOplusActivityManager;
    private ColorNotificationManager mManager;

    /**
     * Builds only the backend for the current platform; the other field stays null.
     */
    public OplusNotificationManager() {
        if (PlatformHelper.isOplus()) {
            mOplusActivityManager =
                    new android.app.OplusNotificationManager();
        } else {
            mManager = new ColorNotificationManager();
        }
    }

    public boolean isDriveNavigationMode(String packageName,int userId)
            throws RemoteException {
        if (PlatformHelper.isOplus()) {
            return mOplusActivityManager.isDriveNavigationMode(packageName,userId);
        } else {
            return mManager.isDriveNavigationMode(packageName,userId);
        }
    }

    public String[] getEnableNavigationApps(int userId) throws RemoteException {
        if (PlatformHelper.isOplus()) {
            return mOplusActivityManager.getEnableNavigationApps(userId);
        } else {
            return mManager.getEnableNavigationApps(userId);
        }
    }

    public void setSuppressedByDriveMode(boolean suppressed,int userId) throws RemoteException {
        if (PlatformHelper.isOplus()) {
            mOplusActivityManager.setSuppressedByDriveMode(suppressed,userId);
        } else {
            mManager.setSuppressedByDriveMode(suppressed,userId);
        }
    }

    public boolean isSuppressedByDriveMode(int userId) throws RemoteException {
        if (PlatformHelper.isOplus()) {
            return mOplusActivityManager.isSuppressedByDriveMode(userId);
        } else {
            return mManager.isSuppressedByDriveMode(userId);
        }
    }
}
