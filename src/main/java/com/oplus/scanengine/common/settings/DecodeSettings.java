/*
 * A singleton that holds two decode flags, try-harder and try-farthest, in static fields that
 * start as false. The getters and setters on INSTANCE read and write those fields, which the whole
 * process shares.
 */
package com.oplus.scanengine.common.settings;

public final class DecodeSettings {

    public static final DecodeSettings INSTANCE = new DecodeSettings();
    /**
     * Because this is static, a setter call through INSTANCE changes what every later getter call
     * returns.
     */
    private static boolean isTryHarderDecode = false;
    private static boolean isTryFarthestDecode = false;

    private DecodeSettings() {
    }

    public final boolean getTryFarthestDecode() {
        return isTryFarthestDecode;
    }

    public final boolean getTryHarderDecode() {
        return isTryHarderDecode;
    }

    public final void setTryFarthestDecode(boolean tryFarthestDecode) {
        isTryFarthestDecode = tryFarthestDecode;
    }

    public final void setTryHarderDecode(boolean tryHarderDecode) {
        isTryHarderDecode = tryHarderDecode;
    }
}
