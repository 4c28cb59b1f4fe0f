// Stand-in for the newer vendor OS's nearby-share (Oshare) callback binder interface: told of the devices found and of
// the send switch. A stock device has no nearby-share service, so nothing calls it; the Stub is a plain local binder.
package com.oplus.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IOplusOshareCallback extends IInterface {
    void onDeviceChanged(List<OplusOshareDevice> devices) throws RemoteException;

    void onSendSwitchChanged(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements IOplusOshareCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
