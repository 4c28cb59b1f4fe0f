/*
 * Holds the scan engine's source-type and error-code numbers as public constants, with getters on
 * the single INSTANCE. The one exception is ERROR_PRIVATE_CODE, a mutable static that begins at
 * 10000 and is read and changed through its getter and setter.
 */
package com.oplus.scanengine.server.utils;

public final class Constants {
    public static final Constants INSTANCE = new Constants();
    public static final int SOURCE_TYPE_ALBUM = 2;
    public static final int SOURCE_TYPE_CAMERA = 1;
    public static final int SOURCE_TYPE_HISTORY = 3;
    /**
     * This is static and not final, so a value set through setERROR_PRIVATE_CODE is seen by every
     * caller in the process.
     */
    private static int ERROR_PRIVATE_CODE = 10000;
    public static final int ERROR_CODE_ZERO = 0;
    public static final int ERROR_CODE_ZOOM = -1005;
    public static final int ERROR_CODE_DETECT_FIALED = -1001;
    public static final int ERROR_CODE_DECODE_FIALED = -1002;
    public static final int ERROR_CODE_PARSER_FIALED = -1003;
    public static final int ERROR_CODE_ROUTER_FIALED = -1004;

    private Constants() {
    }

    /**
     * This getter and the five after it return the same compile-time values as the public
     * constants.
     */
    public final int getERROR_CODE_DECODE_FIALED() {
        return ERROR_CODE_DECODE_FIALED;
    }

    public final int getERROR_CODE_DETECT_FIALED() {
        return ERROR_CODE_DETECT_FIALED;
    }

    public final int getERROR_CODE_PARSER_FIALED() {
        return ERROR_CODE_PARSER_FIALED;
    }

    public final int getERROR_CODE_ROUTER_FIALED() {
        return ERROR_CODE_ROUTER_FIALED;
    }

    public final int getERROR_CODE_ZERO() {
        return ERROR_CODE_ZERO;
    }

    public final int getERROR_CODE_ZOOM() {
        return ERROR_CODE_ZOOM;
    }

    public final int getERROR_PRIVATE_CODE() {
        return ERROR_PRIVATE_CODE;
    }

    public final void setERROR_PRIVATE_CODE(int code) {
        ERROR_PRIVATE_CODE = code;
    }
}
