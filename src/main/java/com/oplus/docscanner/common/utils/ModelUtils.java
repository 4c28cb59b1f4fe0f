/*
 * Reports whether the device is a tablet by querying a system feature flag once and caching the
 * answer in a static field.
 */
package com.oplus.docscanner.common.utils;

import android.util.Log;

import com.oplus.content.OplusFeatureConfigManager;

public final class ModelUtils {

    public static final ModelUtils instance = new ModelUtils();

    private ModelUtils() {

    }

    private static Boolean tabletCache;

    private static final boolean hasFeature(String key) {

        boolean result = false;
        // Any Throwable from the query is swallowed and yields false, and isTablet then caches
        // that false like a real answer.
        try {
            result = OplusFeatureConfigManager.getInstance().hasFeature(key);
        } catch (Throwable th) {

        }
        Log.d("ModelUtils", "hasFeature key:" + key + " result:" + result);
        return result;
    }

    public static final boolean isTablet() {
        Boolean tabletCache = ModelUtils.tabletCache;
        if (tabletCache != null) {
            return tabletCache.booleanValue();
        }
        boolean hasFeature = hasFeature("oplus.hardware.type.tablet");
        ModelUtils.tabletCache = Boolean.valueOf(hasFeature);
        return hasFeature;
    }

}
