/*
 * Defines a Binder interface with two remote calls: one sends a language type and gets back a
 * translation engine, the other sends a language to checkSauUpdate and returns nothing. On the
 * service side Stub.onTransact checks the interface token, reads the argument, calls the
 * implementation and writes the reply. On the client side asInterface returns the local object
 * when there is one, or else a Proxy that writes the token and argument and sends the transaction.
 * A default implementation, set once, takes proxy calls that transact reports as unhandled.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslateServiceBinder extends IInterface {
    void checkSauUpdate(String language) throws RemoteException;

    ITranslateEngine generateTranslateEngine(String languageType) throws RemoteException;

    public static abstract class Stub extends Binder implements ITranslateServiceBinder {
        private static final String DESCRIPTOR = "com.coloros.translate.engine.ITranslateServiceBinder";
        /**
         * Each code must equal the one the matching Proxy method passes to transact, or onTransact
         * dispatches the call to the wrong method.
         */
        static final int TRANSACTION_checkSauUpdate = 2;
        static final int TRANSACTION_generateTranslateEngine = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder whose local interface is this type is returned as is,
         * so same-process calls skip parcelling, and any other binder is wrapped in a Proxy.
         */
        public static ITranslateServiceBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ITranslateServiceBinder)) {
                return new Proxy(obj);
            }
            return (ITranslateServiceBinder) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    // Rejects a parcel whose leading token is not this descriptor; the argument is
                    // then read in the order the proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    checkSauUpdate(data.readString());
                    reply.writeNoException();
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                ITranslateEngine _result = generateTranslateEngine(data.readString());
                reply.writeNoException();
                // A null engine travels as a null binder, which ITranslateEngine.Stub.asInterface
                // on the client turns back into null.
                reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                return true;
            }
        }

        private static class Proxy implements ITranslateServiceBinder {
            public static ITranslateServiceBinder sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public ITranslateEngine generateTranslateEngine(String languageType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(languageType);
                    // When transact returns false and a default implementation is set, the call is
                    // made on it instead; otherwise readException rethrows any exception the
                    // service wrote before the engine binder is read.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return ITranslateEngine.Stub.asInterface(_reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().generateTranslateEngine(languageType);
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.coloros.translate.engine.ITranslateServiceBinder
            public void checkSauUpdate(String language) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(language);
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().checkSauUpdate(language);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(ITranslateServiceBinder impl) {
            // Only the first non-null implementation is kept; later calls return false and leave
            // it in place.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ITranslateServiceBinder getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Answers every call with null or nothing and has no binder.
     */
    class Default implements ITranslateServiceBinder {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.coloros.translate.engine.ITranslateServiceBinder
        public ITranslateEngine generateTranslateEngine(String languageType) throws RemoteException {
            return null;
        }

        @Override // com.coloros.translate.engine.ITranslateServiceBinder
        public void checkSauUpdate(String language) throws RemoteException {
        }
    }
}
