// Stand-in for the OS framework's multi-app (app clone) manager, which only the vendor system
// image has. This host runs no cloned apps: nothing is cloned, no alias is set, and the access
// mode is the default (0).
package com.oplus.multiapp;

public final class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();

    private OplusMultiAppManager() {
    }

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    public int getMultiAppAccessMode(String packageName) {
        return 0;
    }

    public String getMultiAppAlias(String packageName) {
        return null;
    }

    public boolean isMultiApp(int userId, String packageName) {
        return false;
    }
}
