/*
 * Receives a removal result over Binder: the nested Stub accepts incoming transactions, checks the
 * interface token, and turns transaction code 1 into a call to notifyRemovalResult, which a
 * subclass implements. The arguments are read in a fixed order: an int, a string, then a nullable
 * Intent behind a presence marker. A sender must write them in that same order.
 */
package app.evsatix;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface EvsaTixClient extends IInterface {

    void notifyRemovalResult(int resultCode, String packageName, Intent intent);

    class Utils {
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readTypedObject(parcel, creator);
        }

        // A leading 0 marks a null value; anything else is followed by the parcelable itself.
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements EvsaTixClient {

        private static final String DESCRIPTOR = "com.oplus.exsystemservice.evsatix.aidl.IEvsaTixClient";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 are the user call range, so only those must carry the descriptor
            // token; INTERFACE_TRANSACTION lies outside it and is answered unchecked.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case 1: {
                    // Java evaluates arguments left to right, so the three reads happen in parcel
                    // order; the Intent comes back null when the marker read first is 0.
                    this.notifyRemovalResult(data.readInt(), data.readString(), (Intent) Utils.readParcelable(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
