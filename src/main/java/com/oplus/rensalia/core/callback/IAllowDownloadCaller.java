package com.oplus.rensalia.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for answering a download request. Both processes must use the same DESCRIPTOR,
 * because every call carries it as the interface token and the stub checks it before dispatching.
 */
public interface IAllowDownloadCaller extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.rensalia.core.callback.IAllowDownloadCaller";

    void allowDownload() throws RemoteException;
    void refuseDownload() throws RemoteException;

    abstract class Stub extends Binder implements IAllowDownloadCaller {
        /**
         * These transaction codes are the wire contract with the other process. Renumbering them
         * on one side sends calls to the wrong method.
         */
        public static final int TRANSACTION_allowDownload = 1;
        public static final int TRANSACTION_refuseDownload = 2;
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process returns its local object directly, with no parceling. Any
         * other binder is wrapped in a proxy, and a null binder yields null.
         */
        public static IAllowDownloadCaller asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (iInterface == null || !(iInterface instanceof IAllowDownloadCaller)) ? new AllowDownloadCallerProxy(binder)
                        : (IAllowDownloadCaller) iInterface;
            }
        }

        public static IAllowDownloadCaller getDefaultImpl() {
            return AllowDownloadCallerProxy.defaultImpl;
        }

        /**
         * Only one fallback can be installed. Once it is set, every later call throws, even with
         * null. Passing null before that leaves it unset and returns false.
         */
        public static boolean setDefaultImpl(IAllowDownloadCaller allowDownloadCaller) {
            if (AllowDownloadCallerProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (allowDownloadCaller != null) {
                AllowDownloadCallerProxy.defaultImpl = allowDownloadCaller;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor so the caller can identify the
            // interface.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_allowDownload:
                        data.enforceInterface(DESCRIPTOR);
                        allowDownload();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_refuseDownload:
                        data.enforceInterface(DESCRIPTOR);
                        refuseDownload();
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class AllowDownloadCallerProxy implements IAllowDownloadCaller {
            private IBinder remote;
            public static IAllowDownloadCaller defaultImpl;

            public AllowDownloadCallerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void allowDownload() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call. A false result means the remote
                    // did not handle the code, and only then is the default implementation used.
                    // Otherwise readException rethrows whatever the remote reported.
                    boolean transact = remote.transact(TRANSACTION_allowDownload, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().allowDownload();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void refuseDownload() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    boolean transact = remote.transact(TRANSACTION_refuseDownload, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().refuseDownload();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation. Because asBinder returns null, sending it through a proxy delivers a
     * null caller to the receiver.
     */
    class EmptyAllowDownloadCaller implements IAllowDownloadCaller {

        @Override
        public void allowDownload() throws RemoteException {

        }

        @Override
        public void refuseDownload() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
