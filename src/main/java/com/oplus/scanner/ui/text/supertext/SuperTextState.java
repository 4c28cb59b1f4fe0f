/*
 * Keeps one process-wide enabled flag, false by default, in a public static field that code can
 * also write directly, bypassing setEnabled.
 */
package com.oplus.scanner.ui.text.supertext;

public final class SuperTextState {
    public static final SuperTextState INSTANCE;
    public static boolean enabled;

    private SuperTextState() {
    }

    static {
        INSTANCE = new SuperTextState();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
