// Stand-in for the vendor framework's window manager extension (a system service of the device, not rebuilt).
// It cannot see other apps' windows, so it names no long-screenshot window.
package android.view;

import android.os.IBinder;

public class OplusWindowManager {
    public IBinder getLongshotWindowByTypeForR(int type) {
        return null;
    }
}
