/*
 * Holds one static on/off flag, true by default, that is read and written through the singleton's
 * instance methods.
 */
package com.oplus.scanner.common.utils;

public final class FeatureSwitch {

    public static final FeatureSwitch instance = new FeatureSwitch();

    private static boolean enabled = true;

    private FeatureSwitch() {
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }
}
