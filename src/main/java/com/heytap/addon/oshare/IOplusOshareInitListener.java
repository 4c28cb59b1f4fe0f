/*
 * Defines an app-level listener for share service init and uninit events, with two platform Binder
 * stubs that forward those events to it. The Color adapter maps notifyShareInit and
 * notifyShareUninit to onShareInit and onShareUninit. The Oplus adapter forwards the same-named
 * methods directly. Neither adapter adds logic or keeps state beyond the listener it holds.
 */
package com.heytap.addon.oshare;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.color.oshare.IColorOshareInitListener;

public interface IOplusOshareInitListener extends IInterface {

    void onShareInit() throws RemoteException;

    void onShareUninit() throws RemoteException;

    abstract class Stub extends Binder implements IOplusOshareInitListener {

        /**
         * Use this adapter with the older Color interface; it holds the app listener and calls it
         * on every notification.
         */
        public static class ColorOshareInitListenerAdapter extends IColorOshareInitListener.Stub {

            private IOplusOshareInitListener listener;

            public ColorOshareInitListenerAdapter(IOplusOshareInitListener listener) {
                this.listener = listener;
            }

            public void notifyShareInit() throws RemoteException {
                listener.onShareInit();
            }

            public void notifyShareUninit() throws RemoteException {
                listener.onShareUninit();
            }
        }

        /**
         * Use this adapter with the newer Oplus interface; its calls pass through one to one.
         */
        public static class OplusOshareInitListenerAdapter extends com.oplus.oshare.IOplusOshareInitListener.Stub {

            private IOplusOshareInitListener listener;

            public OplusOshareInitListenerAdapter(IOplusOshareInitListener listener) {
                this.listener = listener;
            }

            public void onShareInit() throws RemoteException {
                listener.onShareInit();
            }

            public void onShareUninit() throws RemoteException {
                listener.onShareUninit();
            }
        }

    }
}
