package com.oplus.scanner.ui.text.supertext;

public final class SuperTextState {
    public static final SuperTextState INSTANCE;
    /**
     * Static, so every user of INSTANCE shares one value.
     */
    private static boolean enabled;

    private SuperTextState() {
    }

    static {
        INSTANCE = new SuperTextState();
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }
}
