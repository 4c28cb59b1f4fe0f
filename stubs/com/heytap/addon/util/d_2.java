// Stand-in for the OS add-on's network-state constants (short name d_2): the states a page reports
// when a load fails; ConnectivityUtils.getNetworkErrorCode reads the current one.
package com.heytap.addon.util;

public final class d_2 {
    /** Connected and online: the failure came from the server. */
    public static final int a = 0;
    /** Airplane mode is on. */
    public static final int b = 1;
    /** Neither mobile data nor Wi-Fi is connected. */
    public static final int c = 2;
    /** Connected to a Wi-Fi network that wants a sign-in first. */
    public static final int d = 3;
    /** Connected, but the network reaches nothing. */
    public static final int e = 4;

    private d_2() {
    }
}
