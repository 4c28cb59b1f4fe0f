// Stand-in for the Alipay "inside" SDK (not served by any registry): runs the SDK's services by name. The
// services are plug-ins of the signed-in wallet, which this program doesn't have: no service is
// installed, so every call fails as the SDK fails for a service it lacks, and each action takes
// its own failure path.
package com.alipay.android.phone.inside.framework.service;

public final class ServiceExecutor {
    private ServiceExecutor() {
    }

    private static IInsideService find(String name) {
        throw new IllegalStateException("service not installed: " + name);
    }

    public static Object execute(String name, Object params) throws Exception {
        return find(name).startForResult(params);
    }

    public static Object startServiceForResult(String name, Object params) throws Exception {
        return find(name).startForResult(params);
    }

    public static void startService(String name, Object params) throws Exception {
        find(name).start(params);
    }

    public static void startService(String name, Object params, IInsideServiceCallback callback) {
        try {
            find(name).start(callback, params);
        } catch (Throwable t) {
            if (callback != null) callback.onException(t);
        }
    }

    /** Fire and forget: a failure is not reported. */
    public static void invokeService(String name, Object params) {
        try {
            find(name).start(params);
        } catch (Throwable ignored) {
            // nothing waits for the answer
        }
    }
}
