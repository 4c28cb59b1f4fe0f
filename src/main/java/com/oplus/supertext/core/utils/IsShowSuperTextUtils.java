package com.oplus.supertext.core.utils;

import com.oplus.wrapper.os.SystemProperties;

public final class IsShowSuperTextUtils {
    public static final IsShowSuperTextUtils INSTANCE = new IsShowSuperTextUtils();
    private static Boolean softwareConfidentialCache;

    private IsShowSuperTextUtils() {}

    /**
     * Reads the property once and caches it. If the read throws, the cache stays null, this call
     * returns false and the next call reads again.
     */
    public boolean isSoftWareConfidential2() {
        if (softwareConfidentialCache == null) {
            try {
                softwareConfidentialCache = SystemProperties.getBoolean("ro.version.softwareconfidential", false);
            } catch (Throwable th) {
                SuperTextLog.error("IsShowSuperTextUtils", "isSoftWareConfidential()," + "error");
            }
        }
        Boolean bool = softwareConfidentialCache;
        return bool != null ? bool.booleanValue() : false;
    }
}
