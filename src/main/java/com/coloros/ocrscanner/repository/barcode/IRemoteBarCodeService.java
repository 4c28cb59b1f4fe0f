/*
 * Defines a Binder IPC contract that decodes a barcode from a Bitmap into a BarCodeResult. A
 * client passes an IBinder to Stub.asInterface: within the same process it gets the Stub
 * implementation itself, and otherwise it gets a proxy that writes the bitmap into a Parcel and
 * calls transact. On the service side, Stub.onTransact reads that same layout, calls the concrete
 * decodeImage and writes the result back. Proxy and stub must agree on the order: interface token,
 * presence int, bitmap; the reply holds an exception header, presence int, result.
 */
package com.coloros.ocrscanner.repository.barcode;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IRemoteBarCodeService extends IInterface {

    /**
     * Serves both as the interface token checked by enforceInterface and as the key for
     * queryLocalInterface, so it must be identical on the client and the service.
     */
    public static final String DESCRIPTOR = "com.coloros.ocrscanner.repository.barcode.IRemoteBarCodeService";

    public BarCodeResult decodeImage(Bitmap image) throws RemoteException;


    public static abstract class Stub extends Binder implements IRemoteBarCodeService {
        /**
         * Both sides dispatch on this code, so the proxy and the stub must use the same value.
         */
        static final int TRANSACTION_decodeImage = (IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // in the same process, which skips parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteBarCodeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteBarCodeService) {
                return (IRemoteBarCodeService) iin;
            }
            // The object is remote, or the local binder is not of this type, so every call is
            // wrapped in a Parcel round trip.
            return new RemoteBarCodeProxy(obj);
        }


        @Override
        public IBinder asBinder() {
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with DESCRIPTOR and reads no payload.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_decodeImage:
                    // enforceInterface throws a SecurityException when the caller wrote a
                    // different token, so no data is read for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap image;
                    // An int of 0 means the proxy sent a null bitmap, and in that case no Bitmap
                    // data follows.
                    if (0 != data.readInt()) {
                        image = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        image = null;
                    }
                    BarCodeResult result = this.decodeImage(image);
                    // This must be written before the result, because the proxy calls
                    // readException first and then reads the presence int.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class RemoteBarCodeProxy implements IRemoteBarCodeService {
            private IBinder mRemote;

            RemoteBarCodeProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public BarCodeResult decodeImage(Bitmap image) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BarCodeResult result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (image != null) {
                        data.writeInt(1);
                        image.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote did not handle the code; the call
                    // then falls back to the default implementation if one is set, and finally
                    // still recycles both parcels.
                    boolean status = mRemote.transact(TRANSACTION_decodeImage, data, reply, 0);
                    if (!status
                            && IRemoteBarCodeService.Stub.getDefaultImpl() != null) {
                        return getDefaultImpl().decodeImage(image);
                    }
                    // Rethrows an exception that the service recorded with writeException, before
                    // any result is read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = BarCodeResult.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    // Both parcels come from a pool via obtain and are returned on every path,
                    // including the early return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Static, so a single fallback is shared by every proxy in the process.
             */
            public static IRemoteBarCodeService sDefaultImpl;

        }

        /**
         * May succeed only once: any call after a non-null impl is stored throws, while a null
         * impl is ignored and returns false, leaving a later call free.
         */
        public static boolean setDefaultImpl(IRemoteBarCodeService impl){
            if (RemoteBarCodeProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                RemoteBarCodeProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IRemoteBarCodeService getDefaultImpl() {
            return RemoteBarCodeProxy.sDefaultImpl;
        }
    }



    /**
     * Null-object implementation: decodeImage always yields null and asBinder returns null, so it
     * cannot be sent across processes.
     */
    class NullRemoteBarCodeService implements IRemoteBarCodeService {
        @Override
        public BarCodeResult decodeImage(Bitmap image) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
