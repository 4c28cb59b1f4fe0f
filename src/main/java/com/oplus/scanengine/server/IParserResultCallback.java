/*
 * Binder IPC contract for delivering a single ParserResultWrap across processes. Stub receives
 * transactions and dispatches them to onParserResult, while asInterface returns either the local
 * object or a Proxy that marshals the call. _Parcel writes a presence int before the object so
 * null can cross, and Default does nothing.
 */
package com.oplus.scanengine.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IParserResultCallback extends IInterface {

    /**
     * Proxy writes this string as the interface token and Stub checks it, so both sides must use
     * the same value.
     */
    String DESCRIPTOR = "com.oplus.scanengine.server.IParserResultCallback";

    void onParserResult(ParserResultWrap parse);

    abstract class Stub extends Binder implements IParserResultCallback {

        /**
         * Returns the in-process implementation directly, skipping parceling, and wraps a remote
         * binder in a Proxy.
         */
        public static IParserResultCallback asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IParserResultCallback)
                return (IParserResultCallback) queryLocalInterface;
            return new Proxy(iBinder);
        }

        /**
         * Shared by Proxy and onTransact; it equals IBinder.FIRST_CALL_TRANSACTION, so it passes
         * the token check.
         */
        static final int TRANSACTION_onParserResult = 1;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only user call codes carry an interface token; system codes such as
            // INTERFACE_TRANSACTION are answered without one.
            if (i >= IBinder.FIRST_CALL_TRANSACTION && i <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
          return  switch (i){
                case INTERFACE_TRANSACTION -> {
                    parcel2.writeString(DESCRIPTOR);
                    yield true;
                }
                case TRANSACTION_onParserResult -> {
                    // A zero presence flag delivers null to onParserResult; otherwise CREATOR
                    // reads the object.
                    onParserResult(_Parcel.readTypedObject(parcel, ParserResultWrap.CREATOR));
                    // The reply holds only the no-exception marker, which Proxy consumes with
                    // readException.
                    parcel2.writeNoException();
                    // no data to write
                    yield true;
                }
               default -> super.onTransact(i, parcel, parcel2, i2);
            };
        }

        private static class Proxy implements IParserResultCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onParserResult(ParserResultWrap parse) {
                try {
                    // Both parcels come from a pool and are recycled in finally even if transact
                    // throws.
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(DESCRIPTOR);
                        _Parcel.writeTypedObject(obtain, parse, 0);
                        // Flags 0 makes a blocking call that returns after the remote
                        // onParserResult finishes.
                        mRemote.transact(Stub.TRANSACTION_onParserResult, obtain, obtain2, 0);
                        // Rethrows here any exception the remote side wrote into the reply.
                        obtain2.readException();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable undeclared) {
                    // RemoteException and other checked exceptions escape unwrapped, since
                    // onParserResult declares none.
                    throw rethrow(undeclared);
                }
            }

            // Rethrows checked exceptions such as RemoteException without declaring them
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is unchecked, so the original Throwable is thrown as is; the
                // RuntimeException return type only lets callers write "throw rethrow(...)".
                throw (T) thrown;
            }
        }
    }

    class Default implements IParserResultCallback {
        @Override
        public void onParserResult(ParserResultWrap parse) {
        }

        @Override
        public IBinder asBinder() {
            // No binder exists, so this object cannot be sent to another process.
            return null;
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // Layout is an int flag, 1 for present and 0 for null, followed by the object's own
            // data, the same layout writeTypedObject produces.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T t, int parcelableFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
