package com.oplus.scanengine.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder IPC contract for three router callbacks: a result with an index, type and content, a jump
 * request with three strings, and a bitmap save request with three ints and a flag. Stub unpacks
 * each transaction code into a method call, Proxy packs the arguments, and Default ignores every
 * call. Arguments travel by position only, so each Proxy method's write order must match the reads
 * in onTransact.
 */
public interface IRouterResultCallback extends IInterface {

    String DESCRIPTOR = "com.oplus.scanengine.server.IRouterResultCallback";

    void onRouterResult(int index, String stringResultType, String content);

    void onJump(String stringUti, String pkgName, String title);

    void onSaveBitmap(int x, int y, int size, boolean isAttach);

    abstract class Stub extends Binder implements IRouterResultCallback {

        /**
         * Returns the in-process implementation directly and wraps a remote binder in a Proxy that
         * parcels each call.
         */
        public static IRouterResultCallback asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IRouterResultCallback)
                return (IRouterResultCallback) queryLocalInterface;
            return new Proxy(iBinder);
        }

        /**
         * Proxy and onTransact both use these codes, and a peer in another process must use the
         * same values for calls to reach the right method.
         */
        static final int TRANSACTION_onRouterResult = 1;
        static final int TRANSACTION_onJump = 2;
        static final int TRANSACTION_onSaveBitmap = 3;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // System codes such as INTERFACE_TRANSACTION carry no token, so the check applies only
            // to user call codes.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRouterResult:
                    // Reads one int then two strings in the order Proxy writes them; a null string
                    // sent by Proxy arrives as null.
                    onRouterResult(parcel.readInt(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_onJump:
                    // The three strings are handed over in write order, so the first, second and
                    // third Proxy arguments land in the same positions here whatever the
                    // parameters are named.
                    onJump(parcel.readString(), parcel.readString(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                case TRANSACTION_onSaveBitmap:
                    // The flag arrives as an int, and any non-zero value is read as true.
                    onSaveBitmap(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0);
                    parcel2.writeNoException();
                    return true;
                default:
                    // Codes outside 1 to 3 and INTERFACE_TRANSACTION fall to Binder's default
                    // handling.
                    return super.onTransact(code, parcel, parcel2, i2);
            }
        }

        private static class Proxy implements IRouterResultCallback {
              /**
               * Remote end of the connection; each call sends one transaction through it.
               */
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
              public void onRouterResult(int i, String scanResultType, String content) {
                  try {
                      // Both parcels come from a pool and are recycled in finally even when
                      // transact throws.
                      Parcel obtain = Parcel.obtain();
                      Parcel obtain2 = Parcel.obtain();
                      try {
                          obtain.writeInterfaceToken(DESCRIPTOR);
                          obtain.writeInt(i);
                          obtain.writeString(scanResultType);
                          obtain.writeString(content);
                          // Flags 0 makes this a blocking call that waits for the remote
                          // onRouterResult to return.
                          mRemote.transact(Stub.TRANSACTION_onRouterResult, obtain, obtain2, 0);
                          // Rethrows locally any exception the remote side wrote into the reply.
                          obtain2.readException();
                      } finally {
                          obtain2.recycle();
                          obtain.recycle();
                      }
                  } catch (Throwable undeclared) {
                      // Lets RemoteException leave a method whose signature declares no checked
                      // exceptions.
                      throw rethrow(undeclared);
                  }
              }

              @Override
              public void onJump(String data, String url, String pkgName) {
                  try {
                      Parcel obtain = Parcel.obtain();
                      Parcel obtain2 = Parcel.obtain();
                      try {
                          obtain.writeInterfaceToken(DESCRIPTOR);
                          obtain.writeString(data);
                          obtain.writeString(url);
                          obtain.writeString(pkgName);
                          // Same blocking, token-first layout as onRouterResult, with three
                          // strings as the payload.
                          mRemote.transact(Stub.TRANSACTION_onJump, obtain, obtain2, 0);
                          obtain2.readException();
                      } finally {
                          obtain2.recycle();
                          obtain.recycle();
                      }
                  } catch (Throwable undeclared) {
                      throw rethrow(undeclared);
                  }
              }

              @Override
              public void onSaveBitmap(int i, int i2, int i3, boolean z) {
                  try {
                      Parcel obtain = Parcel.obtain();
                      Parcel obtain2 = Parcel.obtain();
                      try {
                          obtain.writeInterfaceToken(DESCRIPTOR);
                          obtain.writeInt(i);
                          obtain.writeInt(i2);
                          obtain.writeInt(i3);
                          // Encodes the flag as 1 or 0, matching the non-zero check in onTransact.
                          obtain.writeInt(z ? 1 : 0);
                          // Blocks until the remote onSaveBitmap returns.
                          mRemote.transact(TRANSACTION_onSaveBitmap, obtain, obtain2, 0);
                          obtain2.readException();
                      } finally {
                          obtain2.recycle();
                          obtain.recycle();
                      }
                  } catch (Throwable undeclared) {
                      throw rethrow(undeclared);
                  }
              }

              // Rethrows checked exceptions such as RemoteException without declaring them
              private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                  // The unchecked cast lets the original Throwable be thrown unchanged, and the
                  // return type exists only so callers can write "throw rethrow(...)".
                  throw (T) thrown;
              }
          }
    }

    class Default implements IRouterResultCallback {

        @Override
        public IBinder asBinder() {
            // Returns no binder, so this implementation cannot be passed to another process.
            return null;
        }

        @Override
        public void onRouterResult(int i, String n, String smsContent) {

        }

        @Override
        public void onJump(String data, String url, String pkgName) {

        }

        @Override
        public void onSaveBitmap(int i, int i2, int i3, boolean z) {

        }
    }
}
