/*
 * Keeps the process's Application in a static field for later lookup; setting a non-null one also
 * calls LogUtils2.initProcessName.
 */
package com.oplus.scanner.common.utils;

import android.app.Application;

public final class ApplicationHolder {

    public static final ApplicationHolder instance = new ApplicationHolder();

    private static Application application;

    private ApplicationHolder() {
    }

    public static ApplicationHolder getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
        // Only a non-null app starts process-name setup, so passing null just clears the stored
        // reference.
        if (app != null) {
            LogUtils2.initProcessName();
        }
    }
}
