/*
 * Forwards the top-window fullscreen flag to the status bar manager of the current platform, which
 * is picked once in the constructor by PlatformHelper.isOplus(). Both methods check the platform
 * again to choose the non-null field, and a RemoteException from the backend reaches the caller.
 */
package com.heytap.addon.app;

import android.app.ColorStatusBarManager;
import android.os.RemoteException;

import platform.PlatformHelper;

public class OplusStatusBarManager {
    private android.app.OplusStatusBarManager mOplusStatusBarManager;
    private ColorStatusBarManager mStatusBarManager;

    public OplusStatusBarManager() {
        if (PlatformHelper.isOplus()) {
            mOplusStatusBarManager =
                    new android.app.OplusStatusBarManager();
        } else {
            mStatusBarManager = new ColorStatusBarManager();
        }
    }

    /**
     * Passes the flag on unchanged; getTopIsFullscreen() reads it back from the same backend.
     */
    public void topIsFullscreen(boolean isFullScreen) throws RemoteException {
        if (PlatformHelper.isOplus()) {
            mOplusStatusBarManager.topIsFullscreen(isFullScreen);
        } else {
            mStatusBarManager.topIsFullscreen(isFullScreen);
        }

    }

    public boolean getTopIsFullscreen() throws RemoteException {
        if (PlatformHelper.isOplus()) {
            return mOplusStatusBarManager.getTopIsFullscreen();
        } else {
            return mStatusBarManager.getTopIsFullscreen();
        }
    }
}
