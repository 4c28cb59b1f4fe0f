/*
 * Wraps the platform restriction manager in one lazily created shared instance and forwards
 * floating-task restriction calls for a given component. Both the query and the setter call
 * VersionUtils.isApiSupported() first and throw an Exception with the message
 * UnSupportedApiVersionException when it returns false. On that path nothing is forwarded and no
 * state changes.
 */
package com.heytap.addon.os.customize;

import android.content.ComponentName;
import android.content.Context;

import util.VersionUtils;

public class OplusCustomizeRestrictionManager {

    private static OplusCustomizeRestrictionManager sInstance;
    private android.os.customize.OplusCustomizeRestrictionManager mOplusCustomizeRestrictionManager;

    private OplusCustomizeRestrictionManager(android.os.customize.OplusCustomizeRestrictionManager mOplusCustomizeRestrictionManager) {
        this.mOplusCustomizeRestrictionManager = mOplusCustomizeRestrictionManager;
    }

    /**
     * Only the first call's context is used; the null check is repeated under the class lock, so
     * concurrent first calls build a single wrapper.
     */
    public static OplusCustomizeRestrictionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OplusCustomizeRestrictionManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusCustomizeRestrictionManager(android.os.customize.OplusCustomizeRestrictionManager.getInstance(context));
                }
            }
        }
        return sInstance;
    }

    public boolean isFloatTaskDisabled(ComponentName componentName) throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mOplusCustomizeRestrictionManager.isFloatTaskDisabled(componentName);
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    /**
     * The boxed Boolean is handed straight to the platform setter; this wrapper does not check it.
     */
    public void setFloatTaskDisabled(ComponentName componentName, Boolean disabled) throws Exception {
        if (VersionUtils.isApiSupported()) {
            mOplusCustomizeRestrictionManager.setFloatTaskDisabled(componentName, disabled);
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

}
