// Stand-in for the newer vendor OS's nearby-share (Oshare) init listener binder interface. A stock device has no
// nearby-share service, so nothing calls it; the Stub is a plain local binder.
package com.oplus.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusOshareInitListener extends IInterface {
    void onShareInit() throws RemoteException;

    void onShareUninit() throws RemoteException;

    abstract class Stub extends Binder implements IOplusOshareInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
