// Stand-in for the OS framework's zoom (floating) window manager, which only the vendor system
// image has. This host has no zoom windows: no app supports zoom mode, and a zoom start is
// refused, so the callers fall back to a normal start.
package com.oplus.zoomwindow;

import android.content.Intent;
import android.os.Bundle;

public final class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();

    private OplusZoomWindowManager() {
    }

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportZoomMode(String packageName, int userId, String callPackage, Bundle extras) {
        return false;
    }

    public void startZoomWindow(Intent intent, Bundle options, int userId, String callPackage) {
        throw new UnsupportedOperationException("zoom windows are not available");
    }
}
