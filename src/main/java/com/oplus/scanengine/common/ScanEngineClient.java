/*
 * A single shared client whose init and destroy calls each log a debug line. Each then passes
 * reflectModule the same detector lifecycle class name and a method name that matches the call.
 */
package com.oplus.scanengine.common;

import com.oplus.scanengine.common.utils.LogUtils;

public final class ScanEngineClient {

    /**
     * This is the only instance, because the constructor is private.
     */
    public static final ScanEngineClient INSTANCE = new ScanEngineClient();
    private static final String TAG = "ScanEngineClient";

    private ScanEngineClient() {
    }

    private final void reflectModule(String clazzName, String methodName, Object... args) {
    }

    public final void destroy() {
        LogUtils.Companion.d(TAG, "destroy()");
        reflectModule("com.oplus.scanengine.detector.DetectLifecycle", "destroy");
    }

    public final void init() {
        LogUtils.Companion.d(TAG, "init()");
        reflectModule("com.oplus.scanengine.detector.DetectLifecycle", "init");
    }

}
