package com.oplus.scanner.common.utils;

public final class FeatureFlags {

    public static final FeatureFlags instance = new FeatureFlags();

    private FeatureFlags() {
    }

    /**
     * Both flags are fixed at false, so branches gated on them never run.
     */
    public static final boolean isOfflineMode() {
        return false;
    }

    public static final boolean isTestMode() {
        return false;
    }

    /** Linking with a PC or tablet through a scanned code: the device's PC/pad connect feature. */
    public static boolean isLinkerSupported() {
        return FeatureFlags2.isPcConnectSupported();
    }
}
