/*
 * Wraps the device's app-switch service behind one API that works on both the newer platform and
 * the older one, picking a backend through PlatformHelper.isOplus(). getInstance() builds a single
 * shared instance that holds only the backend for the current platform. registerAppSwitchObserver
 * wraps each caller observer in a backend-specific adapter and keeps that adapter in mMap. The
 * adapter turns each backend enter or exit info object into the matching wrapper type before
 * calling the caller's observer. unregisterAppSwitchObserver looks up the same adapter in mMap, so
 * it only reaches the backend if the observer was registered through this class first.
 */
package com.heytap.addon.app;

import android.content.Context;

import com.color.app.ColorAppEnterInfo;
import com.color.app.ColorAppExitInfo;
import com.color.app.ColorAppSwitchManager;

import platform.PlatformHelper;

import java.util.HashMap;
import java.util.Map;

public class OplusAppSwitchManager {
    /**
     * Set only when the platform is the newer one; on the older platform it stays null and
     * mAppSwitchManager is used instead.
     */
    private com.oplus.app.OplusAppSwitchManager mOplusAppSwitchManager;
    /**
     * Set only on the older platform; exactly one of these two backend fields is non-null for a
     * given instance.
     */
    private com.color.app.ColorAppSwitchManager mAppSwitchManager;

    /**
     * Volatile so the double-checked read in getInstance() sees a fully built instance once
     * another thread has published it.
     */
    private static volatile OplusAppSwitchManager sInstance;

    /**
     * Maps each caller observer to the adapter passed to the backend, so re-registering reuses the
     * adapter and unregistering can hand the backend the same object it was given.
     */
    private Map<OnAppSwitchObserver, Object> mMap = new HashMap<>();

    public interface OnAppSwitchObserver {
        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);

        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);
    }

    /**
     * Filled once by the static block below from the platform's constants, so read these only
     * after the class has loaded.
     */
    public static int APP_SWITCH_VERSION;
    public static int NOTIFY_TYPE_ACTIVITY_ENTER;
    public static int NOTIFY_TYPE_ACTIVITY_EXIT;
    public static int NOTIFY_TYPE_APP_ENTER;
    public static int NOTIFY_TYPE_APP_EXIT;
    public static String INTENT_OPLUS_APP_SWITCH;
    public static String OPLUS_APP_SWITCH_SAFE_PERMISSIONS;
    public static String EXTRA_NOTIFY_TYPE;
    public static String EXTRA_SWITCH_INFO;

    static {
        // Both branches give the four notify types the values 1 to 4 and use the same extra keys;
        // only the newer platform also sets INTENT_OPLUS_APP_SWITCH and
        // OPLUS_APP_SWITCH_SAFE_PERMISSIONS, so both stay null on the older one.
        if (!PlatformHelper.isOplus()) {
            APP_SWITCH_VERSION = ColorAppSwitchManager.APP_SWITCH_VERSION;
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 1;
            NOTIFY_TYPE_APP_EXIT = 2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 4;
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        } else {

            APP_SWITCH_VERSION = com.oplus.app.OplusAppSwitchManager.APP_SWITCH_VERSION;
            INTENT_OPLUS_APP_SWITCH = "oppo.intent.action.APP_SWITCH";
            OPLUS_APP_SWITCH_SAFE_PERMISSIONS = "oppo.permission.OPPO_COMPONENT_SAFE";
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 1;
            NOTIFY_TYPE_APP_EXIT = 2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 4;
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        }
    }

    /**
     * Private so instances come only from getInstance(); each constructor fills one backend field
     * and leaves the other null.
     */
    private OplusAppSwitchManager(
            com.oplus.app.OplusAppSwitchManager oplusAppSwitchManager) {
        mOplusAppSwitchManager = oplusAppSwitchManager;
    }

    private OplusAppSwitchManager(ColorAppSwitchManager appSwitchManager) {
        mAppSwitchManager = appSwitchManager;
    }

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists, and
     * the second one inside the lock stops two racing threads from each building an instance.
     */
    public static OplusAppSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusAppSwitchManager.class) {
                if (sInstance == null) {
                    if (PlatformHelper.isOplus()) {
                        sInstance = new OplusAppSwitchManager(
                                com.oplus.app.OplusAppSwitchManager.getInstance());
                    } else {
                        sInstance = new OplusAppSwitchManager(
                                ColorAppSwitchManager.getInstance());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns whatever the backend's register call returns; a null config is passed on as null,
     * and otherwise the config's field for the current platform is unwrapped.
     */
    public boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
                                             OplusAppSwitchConfig oplusAppSwitchConfig) {
        if (PlatformHelper.isOplus()) {
            // A null observer goes straight to the backend as null and is never stored in mMap.
            if (observer == null) {
                if (oplusAppSwitchConfig == null) {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, null);
                } else {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null,
                            oplusAppSwitchConfig.mOplusAppSwitchConfig);
                }
            }
            // Reuse the adapter from an earlier registration of the same observer, so the backend
            // sees one object per caller observer.
            com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver observer2 =
                    (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            if (observer2 == null) {
                observer2 =
                        new com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver() {
                            @Override
                            public void onActivityEnter(com.oplus.app.OplusAppEnterInfo info) {
                                // Each callback wraps the backend info in a new wrapper object
                                // before handing it to the caller's observer.
                                observer.onActivityEnter(new OplusAppEnterInfo(info));
                            }

                            @Override
                            public void onActivityExit(com.oplus.app.OplusAppExitInfo info) {
                                observer.onActivityExit(new OplusAppExitInfo(info));
                            }

                            @Override
                            public void onAppEnter(com.oplus.app.OplusAppEnterInfo info) {
                                observer.onAppEnter(new OplusAppEnterInfo(info));
                            }

                            @Override
                            public void onAppExit(com.oplus.app.OplusAppExitInfo info) {
                                observer.onAppExit(new OplusAppExitInfo(info));
                            }
                        };
                // Stored before the backend call, so the entry stays even if the backend reports
                // failure.
                mMap.put(observer, observer2);
            }
            if (oplusAppSwitchConfig == null) {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, observer2, null);
            } else {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, observer2,
                        oplusAppSwitchConfig.mOplusAppSwitchConfig);
            }
        } else {
            if (observer == null) {
                if (oplusAppSwitchConfig == null) {
                    return mAppSwitchManager.registerAppSwitchObserver(context, null, null);
                } else {
                    return mAppSwitchManager.registerAppSwitchObserver(context, null,
                            oplusAppSwitchConfig.mAppSwitchConfig);
                }
            }
            // Same flow as the newer-platform branch above, but with the older backend's observer
            // and info types.
            ColorAppSwitchManager.OnAppSwitchObserver observer2 =
                    (ColorAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            if (observer2 == null) {
                observer2 =
                        new ColorAppSwitchManager.OnAppSwitchObserver() {
                            @Override
                            public void onActivityEnter(ColorAppEnterInfo info) {
                                observer.onActivityEnter(new OplusAppEnterInfo(info));
                            }

                            @Override
                            public void onActivityExit(ColorAppExitInfo info) {
                                observer.onActivityExit(new OplusAppExitInfo(info));
                            }

                            @Override
                            public void onAppEnter(ColorAppEnterInfo info) {
                                observer.onAppEnter(new OplusAppEnterInfo(info));
                            }

                            @Override
                            public void onAppExit(ColorAppExitInfo info) {
                                observer.onAppExit(new OplusAppExitInfo(info));
                            }
                        };
                mMap.put(observer, observer2);
            }
            if (oplusAppSwitchConfig == null) {
                return mAppSwitchManager.registerAppSwitchObserver(context, observer2, null);
            } else {
                return mAppSwitchManager.registerAppSwitchObserver(context, observer2,
                        oplusAppSwitchConfig.mAppSwitchConfig);
            }
        }
    }

    /**
     * Fetches the adapter before removing the mapping; for an observer never registered here, or a
     * null one, null is passed to the backend.
     */
    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        if (PlatformHelper.isOplus()) {
            com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver observer1 =
                    (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            // Removed before the backend call, so the mapping is gone even if the backend returns
            // false.
            mMap.remove(observer);
            return mOplusAppSwitchManager.unregisterAppSwitchObserver(context, observer1);
        } else {
            ColorAppSwitchManager.OnAppSwitchObserver observer1 =
                    (ColorAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            mMap.remove(observer);
            return mAppSwitchManager.unregisterAppSwitchObserver(context, observer1);
        }
    }
}
