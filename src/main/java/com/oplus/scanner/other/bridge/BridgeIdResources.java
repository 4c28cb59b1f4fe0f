package com.oplus.scanner.other.bridge;

/** Resource id reference holder. */
public final class BridgeIdResources {
    /**
     * Non-final static, so callers read this value at run time instead of having it inlined as a
     * constant. It holds the same value as PanelIdResources.resId27.
     */
    public static int resId = 2131297140;
}
