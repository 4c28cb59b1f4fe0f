/*
 * Defines the Binder entry point that hands out OCR engines: generateOcrEngine takes a string and
 * returns an IOcrEngine. The engine is sent back as a binder and rebuilt with
 * IOcrEngine.Stub.asInterface. Stub and ServiceProxy unpack and pack this single call, asInterface
 * picks the local object or a proxy, and EmptyService returns null. A static default
 * implementation can take over when transact returns false.
 */
package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOcrService extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrService";

    /**
     * The returned engine may be null. It crosses processes as a binder, so an in-process caller
     * gets the engine object itself and a remote caller gets an IOcrEngine proxy.
     */
    IOcrEngine generateOcrEngine(String str) throws RemoteException;

    public static class EmptyService implements IOcrService {
        @Override
        public IOcrEngine generateOcrEngine(String str) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IOcrService {
        static final int TRANSACTION_generateOcrEngine = 1;

        public Stub() {
            attachInterface(this, IOcrService.DESCRIPTOR);
        }

        public static IOcrService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IOcrService.DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOcrService)) {
                return new ServiceProxy(iBinder);
            }
            return (IOcrService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                String str = IOcrService.DESCRIPTOR;
                // Code 1 is the only call; other codes go to Binder's default handling.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(str);
                IOcrEngine generateOcrEngine = generateOcrEngine(data.readString());
                reply.writeNoException();
                // A null engine is written as a null binder, which the proxy turns back into null.
                reply.writeStrongBinder(generateOcrEngine != null ? generateOcrEngine.asBinder()
                        : null);
                return true;
            }
            reply.writeString(IOcrService.DESCRIPTOR);
            return true;
        }

        private static class ServiceProxy implements IOcrService {
            /**
             * Shared by all service proxies and read only when transact returns false.
             */
            public static IOcrService sDefaultImpl;
            private IBinder mRemote;

            ServiceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IOcrService.DESCRIPTOR;
            }

            @Override
            public IOcrEngine generateOcrEngine(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrService.DESCRIPTOR);
                    obtain.writeString(str);
                    if (this.mRemote.transact(1, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        // The strong binder is read after the exception header and wrapped into a
                        // usable IOcrEngine; a null binder yields null.
                        return IOcrEngine.Stub.asInterface(obtain2.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().generateOcrEngine(str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Works like the other interfaces: it can be set only once, a second call throws, and null
         * returns false.
         */
        public static boolean setDefaultImpl(IOcrService iOcrService) {
            if (ServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iOcrService == null) {
                return false;
            } else {
                ServiceProxy.sDefaultImpl = iOcrService;
                return true;
            }
        }

        public static IOcrService getDefaultImpl() {
            return ServiceProxy.sDefaultImpl;
        }
    }
}
