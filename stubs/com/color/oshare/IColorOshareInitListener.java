// Stand-in for the older vendor OS's nearby-share (Oshare) init listener binder interface. A stock device has no
// nearby-share service, so nothing calls it; the Stub is a plain local binder.
package com.color.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IColorOshareInitListener extends IInterface {
    void notifyShareInit() throws RemoteException;

    void notifyShareUninit() throws RemoteException;

    abstract class Stub extends Binder implements IColorOshareInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
