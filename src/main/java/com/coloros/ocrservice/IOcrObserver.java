/*
 * Defines the Binder callback through which an OCR engine reports either a result, or an error
 * code with a message. Stub unpacks incoming transactions into onError or onResult, ObserverProxy
 * packs them on the sending side, and asInterface chooses between the local object and a proxy.
 * EmptyObserver ignores both callbacks, and a static default implementation can take calls whose
 * transaction returns false.
 */
package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOcrObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrObserver";

    /**
     * Transaction 1: an int code followed by a string, both passed through as given.
     */
    void onError(int code, String str) throws RemoteException;

    /**
     * Transaction 2: the result is sent behind a presence marker so that null can be delivered.
     */
    void onResult(OcrResult ocrResult) throws RemoteException;

    /**
     * A no-op observer. asBinder returns null, so passing it to an engine proxy sends a null
     * binder and the receiving side sees no observer.
     */
    public static class EmptyObserver implements IOcrObserver {
        @Override
        public void onResult(OcrResult ocrResult) throws RemoteException {
        }

        @Override
        public void onError(int code, String str) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IOcrObserver {
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            attachInterface(this, IOcrObserver.DESCRIPTOR);
        }

        public static IOcrObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IOcrObserver.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOcrObserver)) {
                return new ObserverProxy(iBinder);
            }
            return (IOcrObserver) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                String str = IOcrObserver.DESCRIPTOR;
                // Code 1 is onError and code 2 is onResult; any other code falls out of this block
                // to Binder's default handling at the end.
                if (code != 1) {
                    if (code == 2) {
                        data.enforceInterface(str);
                        // A zero marker yields null; otherwise OcrResult.CREATOR reads the result
                        // that the proxy wrote with writeToParcel.
                        onResult(data.readInt() != 0 ? OcrResult.CREATOR
                                .createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    data.enforceInterface(str);
                    // Arguments are read int first, then string, in the same order
                    // ObserverProxy.onError writes them.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            } else {
                reply.writeString(IOcrObserver.DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ObserverProxy implements IOcrObserver {
            /**
             * One default shared by every observer proxy, consulted only when transact returns
             * false.
             */
            public static IOcrObserver sDefaultImpl;
            private IBinder mRemote;

            ObserverProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IOcrObserver.DESCRIPTOR;
            }

            @Override
            public void onResult(OcrResult ocrResult) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrObserver.DESCRIPTOR);
                    if (ocrResult != null) {
                        obtain.writeInt(1);
                        ocrResult.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // When transact succeeds or no default is set, readException rethrows any
                    // exception sent back by the receiving side.
                    if (this.mRemote.transact(2, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onResult(ocrResult);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onError(int code, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrObserver.DESCRIPTOR);
                    obtain.writeInt(code);
                    obtain.writeString(str);
                    if (this.mRemote.transact(1, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onError(code, str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * This can be set only once: a later call throws whatever its argument, and null returns
         * false without filling the slot.
         */
        public static boolean setDefaultImpl(IOcrObserver iOcrObserver) {
            if (ObserverProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iOcrObserver == null) {
                return false;
            } else {
                ObserverProxy.sDefaultImpl = iOcrObserver;
                return true;
            }
        }

        public static IOcrObserver getDefaultImpl() {
            return ObserverProxy.sDefaultImpl;
        }
    }
}
