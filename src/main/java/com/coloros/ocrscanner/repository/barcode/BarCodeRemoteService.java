/*
 * Defines a Binder interface for sending a bitmap to be scanned for barcodes, getting back either
 * one result or a list. Stub handles each incoming transaction: it checks the interface token,
 * unpacks the bitmap with ParcelHelper, calls the recognize method a subclass supplies, and writes
 * the reply. ParcelHelper puts an int flag before each nullable parcelable and a size before each
 * list, so the reading side has to use the same layout.
 */
package com.coloros.ocrscanner.repository.barcode;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface BarCodeRemoteService extends IInterface {
    class ParcelHelper {
        /**
         * Returns Object, so callers cast the result; it is null when the sender wrote the 0 flag.
         */
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        /**
         * A null list is written as -1; otherwise the size comes first, then each element with its
         * own null flag.
         */
        static void writeParcelableList(Parcel parcel, List container, int mode) {
            writeParcelableItems(parcel, container, mode);
        }

        static void writeParcelable(Parcel parcel, Parcelable item, int mode) {
            writeNullableParcelable(parcel, item, mode);
        }

        /**
         * Reads the flag that writeNullableParcelable writes: 0 means null and no body follows,
         * and any other value lets the creator read the body.
         */
        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Example: a list of two results whose second entry is null is written as 2, 1, first
         * body, 0.
         */
        private static <T extends Parcelable> void writeParcelableItems(Parcel parcel, List<T> container, int mode) {
            if (container == null) {
                parcel.writeInt(-1);
                return;
            }
            int size = container.size();
            parcel.writeInt(size);
            for (int i = 0; i < size; i++) {
                writeNullableParcelable(parcel, container.get(i), mode);
            }
        }

        /**
         * The mode is passed straight to writeToParcel; Stub always passes 1.
         */
        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T item, int mode) {
            if (item != null) {
                parcel.writeInt(1);
                item.writeToParcel(parcel, mode);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    List<BarCodeResult> recognizeBarCodes(Bitmap bitmap);

    BarCodeResult recognizeBarCode(Bitmap bitmap);

    abstract class Stub extends Binder implements BarCodeRemoteService {

        /**
         * Registering the descriptor lets an in-process queryLocalInterface with the same string
         * return this object directly.
         */
        public Stub() {
            attachInterface(this, "com.coloros.ocrscanner.repository.barcode.IRemoteBarCodeService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in this range must start with the interface token; enforceInterface fails
            // the call if the caller wrote a different one.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.coloros.ocrscanner.repository.barcode.IRemoteBarCodeService");
            }
            // Descriptor queries are answered before the switch and only write the descriptor
            // string, without reading any data.
            if (code == 1598968902) {
                reply.writeString("com.coloros.ocrscanner.repository.barcode.IRemoteBarCodeService");
                return true;
            }
            switch (code) {
                case 1: {
                    // The bitmap is null when the sender wrote a 0 flag, and recognizeBarCode then
                    // receives null.
                    Bitmap bitmap = (Bitmap) ParcelHelper.readParcelable(data, Bitmap.CREATOR);
                    BarCodeResult result = recognizeBarCode(bitmap);
                    // The no-exception header has to come before the payload so the client reads
                    // the reply fields in the right place.
                    reply.writeNoException();
                    ParcelHelper.writeParcelable(reply, result, 1);
                    return true;
                }
                case 2: {
                    Bitmap bitmap = (Bitmap) ParcelHelper.readParcelable(data, Bitmap.CREATOR);
                    List<BarCodeResult> result = recognizeBarCodes(bitmap);
                    reply.writeNoException();
                    // A null result list is sent as -1, which the client must tell apart from an
                    // empty list (0).
                    ParcelHelper.writeParcelableList(reply, result, 1);
                    return true;
                }
                default:
                    break;
            }
            // Any other code falls back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
