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

    /**
     * Whether the device offers the cross-device linker service; this host has none.
     */
    public static final boolean isLinkerSupported() {
        return false;
    }
}
