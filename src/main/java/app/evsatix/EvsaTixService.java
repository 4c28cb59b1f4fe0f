/*
 * Sends a removal request across Binder. Stub.asInterface turns an IBinder into an EvsaTixService:
 * it hands back the object itself when that object lives in this process, and otherwise wraps the
 * binder in a Proxy. The Proxy packs the descriptor token, package name, client binder and an
 * optional Bundle, in that order, into transaction code 1 and waits for the reply.
 */
package app.evsatix;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface EvsaTixService extends IInterface {

    void requestRemoval(String packageName, EvsaTixClient client, Bundle extras) throws RemoteException;

    class Utils {
        static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeTypedObject(parcel, parcelable, flags);
        }

        // Writes a presence marker (1 or 0) before the parcelable so a null value can be read back.
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T parcelable, int flags) {
            if (parcelable != null) {
                parcel.writeInt(1);
                parcelable.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    abstract class Stub extends Binder implements EvsaTixService {

        private static final String DESCRIPTOR = "com.oplus.exsystemservice.evsatix.aidl.IEvsaTix";

        public static EvsaTixService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            // queryLocalInterface finds an object only when the binder is local and registered
            // under this descriptor; the instanceof check also falls back to a Proxy if that
            // object is of some other type.
            if (iface == null || !(iface instanceof EvsaTixService)) {
                return new Proxy(binder);
            }
            return (EvsaTixService) iface;
        }

        private static class Proxy implements EvsaTixService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestRemoval(String packageName, EvsaTixClient client, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongInterface(client);
                    // The Bundle goes behind a 1 or 0 marker, so a null extras arrives as null
                    // instead of misaligning the parcel.
                    Utils.writeParcelable(data, extras, 0);
                    // Flags 0 make a blocking call; readException then rethrows any exception the
                    // remote side recorded in the reply.
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
