package com.oplus.rensalia.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Download progress callbacks dispatched across processes. DESCRIPTOR travels as the interface
 * token with each call, and the stub checks it before running any method.
 */
public interface IUnitUpdateCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.rensalia.core.callback.IUnitUpdateCallback";

    /**
     * The caller is sent as a live binder, so the receiving side can call allowDownload or
     * refuseDownload back on it.
     */
    void onRequestDownload(IAllowDownloadCaller allowDownloadCaller) throws RemoteException;

    void onStartDownload(String name, long size) throws RemoteException;

    void onDownloadProgressUpdate(String name, long progress, long size) throws RemoteException;

    void onDownloadFinished(String name) throws RemoteException;

    void onDownloadFailed(int errCode, String error) throws RemoteException;

    abstract class Stub extends Binder implements IUnitUpdateCallback {
        /**
         * Codes 1 to 5 are shared with the other process. Reordering or renumbering them routes
         * calls to the wrong method without any error.
         */
        public static final int TRANSACTION_onRequestDownload = 1;
        public static final int TRANSACTION_onStartDownload = 2;
        public static final int TRANSACTION_onDownloadProgressUpdate = 3;
        public static final int TRANSACTION_onDownloadFinished = 4;
        public static final int TRANSACTION_onDownloadFailed = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process returns its local object directly. Any other binder is
         * wrapped in a proxy, and a null binder yields null.
         */
        public static IUnitUpdateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (iInterface == null || !(iInterface instanceof IUnitUpdateCallback)) ? new UnitUpdateCallbackProxy(binder)
                        : (IUnitUpdateCallback) iInterface;
            }
        }

        public static IUnitUpdateCallback getDefaultImpl() {
            return UnitUpdateCallbackProxy.defaultImpl;
        }

        /**
         * Only one fallback can be installed. After it is set, every further call throws. Passing
         * null first returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(IUnitUpdateCallback unitUpdateCallback) {
            if (UnitUpdateCallbackProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (unitUpdateCallback != null) {
                UnitUpdateCallbackProxy.defaultImpl = unitUpdateCallback;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor, and unknown codes go to
            // Binder's default handling.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onRequestDownload:
                        data.enforceInterface(DESCRIPTOR);
                        // A null binder arrives here as a null caller, so implementations must
                        // accept null.
                        onRequestDownload(IAllowDownloadCaller.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onStartDownload:
                        data.enforceInterface(DESCRIPTOR);
                        // Arguments are read in exactly the order the proxy writes them: name,
                        // then size. Changing one side alone shifts every field.
                        onStartDownload(data.readString(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onDownloadProgressUpdate:
                        data.enforceInterface(DESCRIPTOR);
                        // Progress comes before size, and both are longs. A swap on one side would
                        // not fail; it would only report wrong numbers, for example 100 of 40
                        // instead of 40 of 100.
                        onDownloadProgressUpdate(data.readString(), data.readLong(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onDownloadFinished:
                        data.enforceInterface(DESCRIPTOR);
                        onDownloadFinished(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onDownloadFailed:
                        data.enforceInterface(DESCRIPTOR);
                        // The int error code is read before the message string, matching the
                        // proxy's write order.
                        onDownloadFailed(data.readInt(), data.readString());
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

        public static class UnitUpdateCallbackProxy implements IUnitUpdateCallback {
            private IBinder remote;
            public static IUnitUpdateCallback defaultImpl;

            public UnitUpdateCallbackProxy(IBinder binder) {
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
            public void onRequestDownload(IAllowDownloadCaller allowDownloadCaller) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    IBinder iBinder = null;
                    if (allowDownloadCaller != null) {
                        iBinder = allowDownloadCaller.asBinder();
                    }
                    // A null caller, or one whose asBinder returns null such as
                    // EmptyAllowDownloadCaller, is written as a null binder.
                    obtain.writeStrongBinder(iBinder);
                    // This is a blocking call, because flags are 0. The default implementation
                    // runs only when the remote reports the code as unhandled. Otherwise
                    // readException rethrows the remote's exception.
                    boolean transact = remote.transact(TRANSACTION_onRequestDownload, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onRequestDownload(allowDownloadCaller);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onStartDownload(String name, long size) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(name);
                    obtain.writeLong(size);
                    boolean transact = remote.transact(TRANSACTION_onStartDownload, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStartDownload(name, size);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onDownloadProgressUpdate(String name, long progress, long size) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(name);
                    obtain.writeLong(progress);
                    obtain.writeLong(size);
                    boolean transact = remote.transact(TRANSACTION_onDownloadProgressUpdate, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadProgressUpdate(name, progress, size);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onDownloadFinished(String name) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(name);
                    boolean transact = remote.transact(TRANSACTION_onDownloadFinished, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadFinished(name);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onDownloadFailed(int errCode, String error) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeInt(errCode);
                    obtain.writeString(error);
                    boolean transact = remote.transact(TRANSACTION_onDownloadFailed, obtain, obtain2, 0);
                    if (!transact && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDownloadFailed(errCode, error);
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
     * No-op implementation whose asBinder returns null, so it cannot be sent to another process as
     * a usable binder.
     */
    class EmptyUnitUpdateCallback implements IUnitUpdateCallback {

        @Override
        public void onRequestDownload(IAllowDownloadCaller allowDownloadCaller) throws RemoteException {

        }

        @Override
        public void onStartDownload(String name, long size) throws RemoteException {

        }

        @Override
        public void onDownloadProgressUpdate(String name, long progress, long size) throws RemoteException {

        }

        @Override
        public void onDownloadFinished(String name) throws RemoteException {

        }

        @Override
        public void onDownloadFailed(int errCode, String error) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
