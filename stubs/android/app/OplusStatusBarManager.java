// Stand-in for the newer vendor framework's status-bar manager (a system service of the device, not rebuilt). A stock
// status bar keeps no full-screen state for apps: the notice is dropped and the top window is never full screen.
package android.app;

import android.os.RemoteException;

public class OplusStatusBarManager {
    public void topIsFullscreen(boolean isFullScreen) throws RemoteException {
    }

    public boolean getTopIsFullscreen() throws RemoteException {
        return false;
    }
}
