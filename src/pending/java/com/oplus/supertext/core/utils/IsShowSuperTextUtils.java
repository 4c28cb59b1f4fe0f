package com.oplus.supertext.core.utils;

import com.oplus.wrapper.os.SystemProperties;

import kotlin.Result;
import kotlin.ResultKt;

import util.unsigned.Unit;

public final class IsShowSuperTextUtils {
    public static final IsShowSuperTextUtils INSTANCE = new IsShowSuperTextUtils();
    private static Boolean softwareConfidentialCache;

    private IsShowSuperTextUtils() {}

    /**
     * Reads the property once and caches it. If the read throws, the cache stays null, this call
     * returns false and the next call reads again. lastVal only records whether the read failed.
     */
    public boolean isSoftWareConfidential2() {
        if (softwareConfidentialCache == null) {
            Object lastVal;
            try {
                Result.Companion companion = Result.Companion;
                softwareConfidentialCache = SystemProperties.getBoolean("ro.version.softwareconfidential", false);
                lastVal = Result.b(Unit.INSTANCE);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                lastVal = Result.b(ResultKt.createFailure(th));
            }
            Throwable exception = Result.d(lastVal);
            if (exception != null) {
                SuperTextLog.error("IsShowSuperTextUtils", "isSoftWareConfidential()," + "error");
            }
        }
        Boolean bool = softwareConfidentialCache;
        return bool != null ? bool.booleanValue() : false;
    }
}
