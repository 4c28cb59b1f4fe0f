/*
 * Binder interface for a service that hands out translation engines. asInterface picks the local
 * object or a proxy. The proxy's getTranslateEngine sends the engine id with code 1, waits for the
 * reply, and wraps the returned binder as an OfflineTranslateEngine. Callers therefore go from the
 * service to the engine, and then make the translate calls on the engine.
 */
package translate.engine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TranslateServiceBinder extends IInterface {
    public static abstract class TranslateServiceBinderStub extends Binder implements TranslateServiceBinder {
        public static class TranslateServiceBinderProxy implements TranslateServiceBinder {
            private IBinder remote;

            public TranslateServiceBinderProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public OfflineTranslateEngine getTranslateEngine(String engineId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.coloros.translate.engine.ITranslateServiceBinder");
                    _data.writeString(engineId);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    // If the service answered with no binder, readStrongBinder gives null and
                    // asInterface passes that null back, so callers must check the result.
                    return OfflineTranslateEngine.OfflineTranslateEngineStub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static TranslateServiceBinder asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // If the binder holds an object with this descriptor in this process, that object is
            // returned directly; anything else is wrapped in a proxy.
            IInterface iin = iBinder.queryLocalInterface("com.coloros.translate.engine.ITranslateServiceBinder");
            if (iin == null || !(iin instanceof TranslateServiceBinder)) {
                return new TranslateServiceBinderProxy(iBinder);
            }
            return (TranslateServiceBinder) iin;
        }
    }

    OfflineTranslateEngine getTranslateEngine(String engineId) throws RemoteException;
}
