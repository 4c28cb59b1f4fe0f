// Stand-in for the vendor OS's input monitor callback (system input SDK, not rebuilt): the extension
// service hands each touch on the screen to a registered callback, whatever window it lands in.
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {

    void onInputEvent(InputEvent event) throws RemoteException;

    /** A callback that ignores every event. */
    class Default implements IOplusExInputCallBack {
        @Override
        public void onInputEvent(InputEvent event) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
