package com.oplus.scanner.common.utils;

import android.app.Application;

public final class ApplicationHolder {

    public static final ApplicationHolder instance = new ApplicationHolder();

    private static Application application;

    private ApplicationHolder() {
    }

    public final Application getApplication() {
        return application;
    }

    /**
     * Process-name logging is set up only for a non-null app. Passing null clears the holder.
     */
    public final void setApplication(Application app) {
        application = app;
        if (app != null) {
            LogUtils2.initProcessName();
        }
    }
}
