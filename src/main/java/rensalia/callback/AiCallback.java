/*
 * Defines a one-method binder callback through which a caller hands back a Bundle result. The
 * abstract stub decodes incoming transactions: it checks the interface descriptor, answers
 * descriptor queries, and passes code 1's optional Bundle to onResult, which subclasses implement.
 */
package rensalia.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface AiCallback extends IInterface {
    void onResult(Bundle bundle);

    abstract class AiCallbackStub extends Binder implements AiCallback {
        public AiCallbackStub() {
            // attachInterface makes queryLocalInterface with this descriptor return this object,
            // so same-process callers skip parceling.
            this.attachInterface(this, "com.oplus.rensalia.toolkits.IAICallback");
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 to 16777215 are the user transaction range; those must start with the
            // matching descriptor or enforceInterface throws.
            if(code >= 1 && code <= 16777215) {
                data.enforceInterface("com.oplus.rensalia.toolkits.IAICallback");
            }

            // 1598968902 asks for the interface descriptor
            if(code != 1598968902) {
                switch(code) {
                    case 1: {
                        // Code 1 writes nothing to reply, and a zero presence flag delivers a null
                        // Bundle to onResult.
                        this.onResult((Bundle) ParcelHelper.readNullable(data, Bundle.CREATOR));
                        return true;
                    }
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            reply.writeString("com.oplus.rensalia.toolkits.IAICallback");
            return true;
        }
    }

    class ParcelHelper {
        public static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            return ParcelHelper.readParcelable(parcel, creator);
        }

        // A non-zero flag precedes a present value.
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if(parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }

            return null;
        }
    }

}
