/*
 * Receiving side of a callback binder. The stub registers its descriptor on construction.
 * onTransact then unpacks each incoming call and dispatches it to onDone (code 1), onError (code
 * 2, message then int) or onResults (code 3, a list of TranslateResult), writing an empty success
 * reply each time.
 */
package translate.engine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;

public interface OfflineTranslateListener extends IInterface {
    public static abstract class OfflineTranslateListenerStub extends Binder implements OfflineTranslateListener {
        public OfflineTranslateListenerStub() {
            attachInterface(this, "com.coloros.translate.engine.IOfflineTranslateListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 must begin with the listener descriptor, or enforceInterface
            // throws; codes outside that range skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.coloros.translate.engine.IOfflineTranslateListener");
            }
            // This code asks for the descriptor string, which is written to the reply without
            // calling any listener method.
            if (code == 1598968902) {
                reply.writeString("com.coloros.translate.engine.IOfflineTranslateListener");
                return true;
            }
            switch (code) {
                case 1:
                    onDone();
                    reply.writeNoException();
                    return true;
                case 2:
                    onError(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    onResults(data.createTypedArrayList(TranslateResult.CREATOR));
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code falls through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void onDone();

    void onError(String message, int code);

    void onResults(List<TranslateResult> list);
}
