// Stand-in for the vendor OS's extension service interface (a system service of the device, not rebuilt).
// No such service runs here, so asInterface gives an interface only for a binder that holds one locally.
package android.os;

public interface IOplusExService extends IInterface {

    /** Hands every touch on the screen to callBack until it is unregistered. */
    boolean registerInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    void unregisterInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExService {
        private static final String DESCRIPTOR = "android.os.IOplusExService";

        public static IOplusExService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusExService ? (IOplusExService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
