// Stand-in for the older vendor framework's notification manager (a system service of the device, not rebuilt). A stock
// device has no drive mode: no app is in drive navigation mode and notifications are never suppressed by it.
package android.app;

import android.os.RemoteException;

public class ColorNotificationManager {
    public boolean isDriveNavigationMode(String packageName, int userId) throws RemoteException {
        return false;
    }

    public String[] getEnableNavigationApps(int userId) throws RemoteException {
        return new String[0];
    }

    public void setSuppressedByDriveMode(boolean suppressed, int userId) throws RemoteException {
    }

    public boolean isSuppressedByDriveMode(int userId) throws RemoteException {
        return false;
    }
}
