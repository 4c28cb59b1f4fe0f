/*
 * Defines a Binder callback with three status notifications (downloading, finish with an int, and
 * a boolean status), plus the stub and proxy pair that carries them between processes. A holder of
 * an IBinder passes it to Stub.asInterface. That returns the local object when it lives in the
 * same process, or wraps the binder in a Proxy otherwise. Proxy methods write the interface token
 * and arguments into a Parcel and call transact with a method code. Stub.onTransact checks the
 * token, reads the arguments in the same order and calls the concrete implementation. NoOpImpl
 * ignores every call.
 */
package com.oplus.rensalia.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PluginStatusCallback extends IInterface {
    static final String DESCRIPTOR = "com.oplus.rensalia.core.callback.PluginStatusCallback";

   public void onPluginDownloading();
   public void onPluginFinish(int i);
   public void onPluginStatus(boolean z);

   public static abstract class Stub extends Binder implements PluginStatusCallback {
        /**
         * These codes are the contract between Proxy and onTransact: status is 1, downloading is 2
         * and finish is 3, and both sides must use the same number per method.
         */
        public static final int TRANSACTION_onPluginDownloading = 2;
        public static final int TRANSACTION_onPluginFinish = 3;
        public static final int TRANSACTION_onPluginStatus = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it in-process, so same-process calls skip Parcel marshalling.
            attachInterface(this, "com.oplus.rensalia.core.callback.PluginStatusCallback");
        }

        public static PluginStatusCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.oplus.rensalia.core.callback.PluginStatusCallback");
            // A null lookup or an object of another type means the binder is remote or foreign, so
            // calls go through a Proxy that marshals them.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PluginStatusCallback)) {
                return new Proxy(iBinder);
            }
            return (PluginStatusCallback) queryLocalInterface;
        }

        public static PluginStatusCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        public static boolean setDefaultImpl(PluginStatusCallback pluginStatusCallback) {
            // At most one fallback can be installed: any call after a successful one throws, even
            // with null, while a first call with null returns false and leaves the slot empty.
            if (Proxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (pluginStatusCallback == null) {
                return false;
            } else {
                Proxy.defaultImpl = pluginStatusCallback;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered by writing the descriptor, so a caller can ask
            // which interface this binder serves.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onPluginStatus:
                        data.enforceInterface("com.oplus.rensalia.core.callback.PluginStatusCallback");
                        // The boolean travels as an int, and any nonzero value counts as true,
                        // matching Proxy writing 1 or 0.
                        onPluginStatus(data.readInt() != 0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onPluginDownloading:
                        data.enforceInterface("com.oplus.rensalia.core.callback.PluginStatusCallback");
                        onPluginDownloading();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onPluginFinish:
                        data.enforceInterface("com.oplus.rensalia.core.callback.PluginStatusCallback");
                        onPluginFinish(data.readInt());
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes other than the three above are left to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.oplus.rensalia.core.callback.PluginStatusCallback");
                return true;
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static class Proxy implements PluginStatusCallback {
            /**
             * Shared by every Proxy instance and set only through Stub.setDefaultImpl; a Proxy
             * uses it when the remote side does not handle a transaction.
             */
            public static PluginStatusCallback defaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onPluginDownloading() {
                Parcel instance = Parcel.obtain();
                Parcel instance2 = Parcel.obtain();
                try {
                    instance.writeInterfaceToken("com.oplus.rensalia.core.callback.PluginStatusCallback");
                    // A false result from transact means the remote did not handle the code; only
                    // then, and only when a fallback is installed, is the call replayed locally on
                    // it. Otherwise readException checks the reply and rethrows any exception the
                    // remote side wrote into it.
                    if (!this.mRemote.transact(TRANSACTION_onPluginDownloading, instance, instance2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPluginDownloading();
                    } else {
                        instance2.readException();
                    }
                } catch (RemoteException e) {
                    // The interface methods declare no checked exceptions, so RemoteException
                    // leaves here undeclared through rethrow.
                    throw rethrow(e);
                } finally {
                    // Both pooled Parcels go back to the pool on every path, including when
                    // transact or readException throws.
                    instance2.recycle();
                    instance.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onPluginFinish(int i) {
                Parcel instance = Parcel.obtain();
                Parcel instance2 = Parcel.obtain();
                try {
                    instance.writeInterfaceToken("com.oplus.rensalia.core.callback.PluginStatusCallback");
                    // The write order (token, then the int) must match the order in which
                    // onTransact reads for code 3.
                    instance.writeInt(i);
                    if (!this.mRemote.transact(TRANSACTION_onPluginFinish, instance, instance2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPluginFinish(i);
                    } else {
                        instance2.readException();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    instance2.recycle();
                    instance.recycle();
                }
            }

            @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
            public void onPluginStatus(boolean z) {
                Parcel instance = Parcel.obtain();
                Parcel instance2 = Parcel.obtain();
                try {
                    instance.writeInterfaceToken("com.oplus.rensalia.core.callback.PluginStatusCallback");
                    // True is written as 1 and false as 0, which onTransact turns back into a
                    // boolean by testing for nonzero.
                    instance.writeInt(z ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_onPluginStatus, instance, instance2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPluginStatus(z);
                    } else {
                        instance2.readException();
                    }
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    instance2.recycle();
                    instance.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.oplus.rensalia.core.callback.PluginStatusCallback";
            }
        }
    }

    /**
     * Its asBinder returns null, so this implementation has no binder to hand to another process;
     * all three notifications do nothing.
     */
    public static class NoOpImpl implements PluginStatusCallback {
        public NoOpImpl() {
        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public IBinder asBinder() {
            return null;
        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onPluginDownloading() {

        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onPluginFinish(int i) {

        }

        @Override // com.oplus.rensalia.core.callback.PluginStatusCallback
        public void onPluginStatus(boolean z) {

        }
    }
}
