/*
 * Defines an app-level callback for share device-list and send-switch events, with two adapters
 * that let one implementation receive events from either platform callback interface. Each adapter
 * is a platform Binder stub that holds the app callback. When the platform notifies it, the
 * adapter turns each platform device into an OshareDevice, keeps them in a new list in the same
 * order and forwards that list. Switch changes pass through unchanged. The caller chooses which
 * adapter to hand to the platform.
 */
package com.heytap.addon.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.color.oshare.ColorOshareDevice;
import com.color.oshare.IColorOshareCallback;
import com.oplus.oshare.OplusOshareDevice;

import java.util.ArrayList;
import java.util.List;

public interface IOplusOshareCallback extends IInterface {

    void onDeviceChanged(List<OshareDevice> devices) throws RemoteException;

    void onSendSwitchChanged(boolean b) throws RemoteException;

    /**
     * The callback methods here have empty bodies, so a subclass overrides only the events it
     * cares about; asBinder returns null from this class.
     */
    abstract class Stub extends Binder implements IOplusOshareCallback {

        /**
         * Adapter for the older Color interface, whose notify* methods are mapped to the on*
         * methods of the app callback.
         */
        public static class ColorOshareCallbackAdapter extends IColorOshareCallback.Stub {

            private IOplusOshareCallback callback;

            public ColorOshareCallbackAdapter(IOplusOshareCallback callback) {
                this.callback = callback;
            }

            /**
             * One OshareDevice per incoming device, in order: for example, three platform devices
             * give a three-element list, and an empty input forwards an empty list.
             */
            public void notifyDeviceChanged(List<ColorOshareDevice> devices) throws RemoteException {
                List<OshareDevice> list = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    list.add(new OshareDevice(devices.get(i)));
                }
                callback.onDeviceChanged(list);
            }

            public void notifySendSwitchChanged(boolean enable) throws RemoteException {
                callback.onSendSwitchChanged(enable);
            }
        }

        /**
         * Adapter for the newer Oplus interface, whose method names already match the app
         * callback.
         */
        public static class OplusOshareCallbackAdapter extends com.oplus.oshare.IOplusOshareCallback.Stub {

            private IOplusOshareCallback callback;

            public OplusOshareCallbackAdapter(IOplusOshareCallback callback) {
                this.callback = callback;
            }

            public void onDeviceChanged(List<OplusOshareDevice> devices) throws RemoteException {
                List<OshareDevice> list = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    list.add(new OshareDevice(devices.get(i)));
                }
                callback.onDeviceChanged(list);
            }

            public void onSendSwitchChanged(boolean b) throws RemoteException {
                callback.onSendSwitchChanged(b);
            }
        }

        @Override
        public void onDeviceChanged(List<OshareDevice> devices) throws RemoteException {

        }

        @Override
        public void onSendSwitchChanged(boolean b) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
