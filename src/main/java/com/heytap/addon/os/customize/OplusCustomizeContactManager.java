/*
 * Wraps the platform contact customization manager in one lazily created shared instance and
 * forwards contact-policy queries to it. Each query first calls VersionUtils.isApiSupported().
 * When that returns true, the call goes to the wrapped platform object and its result is returned
 * unchanged. Otherwise a plain Exception with the message UnSupportedApiVersionException is
 * thrown, so callers must catch Exception and never get a default value. The instance must come
 * from getInstance before any query is made.
 */
package com.heytap.addon.os.customize;

import android.content.Context;

import util.VersionUtils;

public class OplusCustomizeContactManager {

    /**
     * Shared wrapper, created on the first getInstance call and returned by every later call.
     */
    private static OplusCustomizeContactManager sInstance;
    /**
     * Platform manager that every query is forwarded to; it is set once, in the constructor.
     */
    private android.os.customize.OplusCustomizeContactManager mCustomizeContactManager;

    private OplusCustomizeContactManager(android.os.customize.OplusCustomizeContactManager client) {
        mCustomizeContactManager = client;
    }

    /**
     * The context is used only on the first call, to fetch the platform manager; later calls
     * return the cached wrapper and ignore their argument. The null check is repeated inside the
     * class lock, so two threads racing on the first call still construct only one wrapper.
     */
    public static OplusCustomizeContactManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OplusCustomizeContactManager.class) {
                if (sInstance == null) {
                    sInstance = new OplusCustomizeContactManager(
                            android.os.customize.OplusCustomizeContactManager.getInstance(context)
                    );
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the platform's int as is; what each value means is defined by the platform manager,
     * not here.
     */
    public int getContactBlockPattern() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.getContactBlockPattern();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    public int getContactMatchPattern() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.getContactMatchPattern();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    public int getContactNumberHideMode() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.getContactNumberHideMode();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    /**
     * Returns an int rather than a boolean, passed straight through from the platform call.
     */
    public int getContactNumberMaskEnable() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.getContactNumberMaskEnable();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    public int getContactOutgoOrIncomePattern() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.getContactOutgoOrIncomePattern();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    /**
     * Unlike the int getters above, this one reports a boolean flag, but it uses the same version
     * gate.
     */
    public boolean isContactBlackListEnable() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.isContactBlackListEnable();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

    public boolean isForbidCallLogEnable() throws Exception {
        if (VersionUtils.isApiSupported()) {
            return mCustomizeContactManager.isForbidCallLogEnable();
        } else {
            throw new Exception("UnSupportedApiVersionException");
        }
    }

}
