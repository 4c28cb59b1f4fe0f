/*
 * Binder interface for offline translation. asInterface returns the in-process implementation when
 * the binder has one. Otherwise it returns a proxy that writes each call's arguments into a Parcel
 * after the interface descriptor and sends it with transact: code 1 carries one text and code 2 a
 * list. Neither call returns data; the listener passed along is the route back.
 */
package translate.engine.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface OfflineTranslateEngine extends IInterface {
    public static abstract class OfflineTranslateEngineStub extends Binder implements OfflineTranslateEngine {
        public static class OfflineTranslateEngineProxy implements OfflineTranslateEngine {
            /**
             * Remote binder that this proxy forwards to; asBinder returns it as is.
             */
            private IBinder remote;

            public OfflineTranslateEngineProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void translate(String sourceLanguage, String targetLanguage, String sourceText, OfflineTranslateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The descriptor goes first so the receiving side can check that the parcel
                    // targets this interface; the three strings and the listener must follow in
                    // the order the receiver reads them.
                    _data.writeInterfaceToken("com.coloros.translate.engine.IOfflineTranslateEngine");
                    _data.writeString(sourceLanguage);
                    _data.writeString(targetLanguage);
                    _data.writeString(sourceText);
                    // The listener travels as a binder, which gives the remote side a handle it
                    // can call back into this process with.
                    _data.writeStrongInterface(listener);
                    // Flag 0 makes the call synchronous: this thread waits until the remote side
                    // has replied.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void translateAll(String sourceLanguage, String targetLanguage, List<String> sourceText, OfflineTranslateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.coloros.translate.engine.IOfflineTranslateEngine");
                    _data.writeString(sourceLanguage);
                    _data.writeString(targetLanguage);
                    _data.writeStringList(sourceText);
                    _data.writeStrongInterface(listener);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static OfflineTranslateEngine asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface finds the object itself when the binder lives in this process,
            // so calls skip marshalling; a binder from another process yields null and is wrapped
            // in a proxy.
            IInterface iin = iBinder.queryLocalInterface("com.coloros.translate.engine.IOfflineTranslateEngine");
            if (iin == null || !(iin instanceof OfflineTranslateEngine)) {
                return new OfflineTranslateEngineProxy(iBinder);
            }
            return (OfflineTranslateEngine) iin;
        }
    }

    void translate(String sourceLanguage, String targetLanguage, String sourceText, OfflineTranslateListener listener) throws RemoteException;

    void translateAll(String sourceLanguage, String targetLanguage, List<String> sourceText, OfflineTranslateListener listener) throws RemoteException;
}
