/*
 * Singleton reporting scanner status from private static fields: an enabled flag, an
 * expanded-layout flag and an integer state. Nothing in this class changes them, so they keep
 * their initial values: disabled, idle and not expanded.
 */
package com.oplus.supertext.core.data;

/**
 * 状态机（单例）
 */
public final class ScannerState {

    public static final ScannerState INSTANCE = new ScannerState();

    private static boolean enabled = false;
    /**
     * 0 means idle, 1 scanning and 3 done; 2 matches none of the three checks.
     */
    private static int state = 0;

    private static boolean initialized = true;

    /** Whether the preview runs in its expanded (unfolded large-screen) state. */
    private static boolean expendStatus = false;

    private ScannerState() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isScanning() {
        return state == 1;
    }

    public final boolean isIdle() {
        return state == 0;
    }

    public final boolean isDone() {
        return state == 3;
    }

    public final boolean isExpendStatus() {
        return expendStatus;
    }
}
