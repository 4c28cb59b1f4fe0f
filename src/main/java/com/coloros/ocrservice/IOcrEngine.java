/*
 * Defines a Binder interface for requesting OCR on a Bitmap or a file path, with a plain and a
 * priority variant of each, and for reading the engine's version code. Stub receives transactions
 * in the serving process, unpacks the arguments in a fixed order and calls the matching method;
 * EngineProxy packs the same arguments in the same order on the calling side. asInterface joins
 * the two, returning the local object when the binder lives in this process and a proxy otherwise.
 * The OCR calls return nothing themselves; outcomes go to the passed IOcrObserver. EmptyEngine
 * does nothing, and a static default implementation can take a call whose transaction returns
 * false.
 */
package com.coloros.ocrservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOcrEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrEngine";

    /**
     * The option int and flag boolean are passed through unchanged; the observer is sent as a
     * binder so the engine can report back across processes.
     */
    void ocr(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver) throws RemoteException;

    void ocrPathWithPriority(String str, int option, boolean flag, IOcrObserver iOcrObserver)
            throws RemoteException;

    void ocrWithPath(String str, int option, boolean flag, IOcrObserver iOcrObserver)
            throws RemoteException;

    void ocrWithPriority(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver)
            throws RemoteException;

    /**
     * Every call does nothing, getOcrVersionCode returns 0 and asBinder returns null, so this
     * object cannot be sent across a Binder.
     */
    public static class EmptyEngine implements IOcrEngine {
        @Override
        public void ocr(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver)
                throws RemoteException {
        }

        @Override
        public void ocrWithPath(String str, int option, boolean flag, IOcrObserver iOcrObserver)
                throws RemoteException {
        }

        @Override
        public void ocrWithPriority(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver)
                throws RemoteException {
        }

        @Override
        public void ocrPathWithPriority(String str, int option, boolean flag, IOcrObserver iOcrObserver)
                throws RemoteException {
        }

        @Override
        public int getOcrVersionCode() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IOcrEngine {
        /**
         * These codes must match between Stub.onTransact and EngineProxy; changing one side alone
         * makes calls land on the wrong method or fall through to super.onTransact.
         */
        static final int TRANSACTION_getOcrVersionCode = 3;
        static final int TRANSACTION_ocr = 1;
        static final int TRANSACTION_ocrPathWithPriority = 5;
        static final int TRANSACTION_ocrWithPath = 2;
        static final int TRANSACTION_ocrWithPriority = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface hand this object back directly
            // to callers in the same process.
            attachInterface(this, IOcrEngine.DESCRIPTOR);
        }

        public static IOcrEngine asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IOcrEngine.DESCRIPTOR);
            // A proxy is made when the binder is remote or carries a local interface of another
            // type; the instanceof check covers the second case.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IOcrEngine)) {
                return new EngineProxy(iBinder);
            }
            return (IOcrEngine) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            Bitmap bitmap = null;
            // 1598968902 is the interface descriptor query
            if (code != 1598968902) {
                // Each case first checks the interface token the proxy wrote, then reads arguments
                // in the order the proxy wrote them. reply.writeNoException goes first in the
                // reply so the proxy's readException finds a status header.
                switch (code) {
                    case 1:
                        data.enforceInterface(IOcrEngine.DESCRIPTOR);
                        // An int marker comes before the bitmap: 0 means null and nothing else
                        // follows for it, while any other value means a parcelled Bitmap follows.
                        if (data.readInt() != 0) {
                            bitmap = Bitmap.CREATOR.createFromParcel(data);
                        }
                        Bitmap ocrBitmap = bitmap;
                        int ocrOption = data.readInt();
                        // Booleans travel as ints, and any nonzero value is read as true.
                        boolean ocrFlag = data.readInt() != 0;
                        // The observer binder is wrapped by IOcrObserver.Stub.asInterface, so a
                        // null binder arrives as a null observer.
                        ocr(ocrBitmap, ocrOption, ocrFlag, IOcrObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(IOcrEngine.DESCRIPTOR);
                        String path = data.readString();
                        int pathOption = data.readInt();
                        boolean pathFlag = data.readInt() != 0;
                        ocrWithPath(path, pathOption, pathFlag,
                                IOcrObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(IOcrEngine.DESCRIPTOR);
                        int ocrVersionCode = getOcrVersionCode();
                        reply.writeNoException();
                        // The version code is written after the no-exception header, matching the
                        // proxy, which reads the header and then this int.
                        reply.writeInt(ocrVersionCode);
                        return true;
                    case 4:
                        data.enforceInterface(IOcrEngine.DESCRIPTOR);
                        if (data.readInt() != 0) {
                            bitmap = Bitmap.CREATOR.createFromParcel(data);
                        }
                        Bitmap priorityBitmap = bitmap;
                        int priorityOption = data.readInt();
                        boolean priorityFlag = data.readInt() != 0;
                        ocrWithPriority(priorityBitmap, priorityOption, priorityFlag,
                                IOcrObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(IOcrEngine.DESCRIPTOR);
                        String priorityPath = data.readString();
                        int pathPriorityOption = data.readInt();
                        boolean pathPriorityFlag = data.readInt() != 0;
                        ocrPathWithPriority(priorityPath, pathPriorityOption, pathPriorityFlag,
                                IOcrObserver.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(IOcrEngine.DESCRIPTOR);
                return true;
            }
        }

        private static class EngineProxy implements IOcrEngine {
            /**
             * Shared by all proxies of this interface; it is set once through Stub.setDefaultImpl
             * and used only when transact returns false.
             */
            public static IOcrEngine sDefaultImpl;
            private IBinder mRemote;

            EngineProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IOcrEngine.DESCRIPTOR;
            }

            @Override
            public void ocr(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver)
                    throws RemoteException {
                Parcel obtain = Parcel.obtain();
                // obtain carries the request and obtain2 receives the reply.
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrEngine.DESCRIPTOR);
                    if (bitmap != null) {
                        obtain.writeInt(1);
                        bitmap.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(option);
                    obtain.writeInt(flag ? 1 : 0);
                    // A null observer is sent as a null binder.
                    obtain.writeStrongBinder(iOcrObserver != null ? iOcrObserver.asBinder() : null);
                    // If transact returns false and a default implementation is set, the call goes
                    // to that local object instead. Otherwise readException rethrows any exception
                    // the remote side wrote.
                    if (this.mRemote.transact(1, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().ocr(bitmap, option, flag, iOcrObserver);
                    }
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when the
                    // call throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void ocrWithPath(String str, int option, boolean flag, IOcrObserver iOcrObserver)
                    throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrEngine.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(option);
                    obtain.writeInt(flag ? 1 : 0);
                    IBinder iBinder = null;
                    if (iOcrObserver != null) {
                        iBinder = iOcrObserver.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(2, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return;
                    }
                    Stub.getDefaultImpl().ocrWithPath(str, option, flag, iOcrObserver);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int getOcrVersionCode() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrEngine.DESCRIPTOR);
                    // The default implementation answers only when transact fails and one is set;
                    // otherwise the int is read after the exception header in the reply.
                    if (!this.mRemote.transact(3, obtain, obtain2, 0)
                            && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOcrVersionCode();
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void ocrWithPriority(Bitmap bitmap, int option, boolean flag, IOcrObserver iOcrObserver)
                    throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrEngine.DESCRIPTOR);
                    // flagValue is 1 for true and 0 for false, the same encoding the other calls
                    // write inline.
                    int flagValue = 0;
                    if (bitmap != null) {
                        obtain.writeInt(1);
                        bitmap.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(option);
                    if (flag) {
                        flagValue = 1;
                    }
                    obtain.writeInt(flagValue);
                    obtain.writeStrongBinder(iOcrObserver != null ? iOcrObserver.asBinder() : null);
                    if (this.mRemote.transact(4, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().ocrWithPriority(bitmap, option, flag, iOcrObserver);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void ocrPathWithPriority(String str, int option, boolean flag, IOcrObserver iOcrObserver)
                    throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IOcrEngine.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(option);
                    obtain.writeInt(flag ? 1 : 0);
                    IBinder iBinder = null;
                    if (iOcrObserver != null) {
                        iBinder = iOcrObserver.asBinder();
                    }
                    obtain.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(5, obtain, obtain2, 0)
                            || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return;
                    }
                    Stub.getDefaultImpl().ocrPathWithPriority(str, option, flag, iOcrObserver);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * This can succeed only once: any later call throws, even with null. A null argument on
         * the first call returns false and leaves the slot empty, so a later call can still fill
         * it.
         */
        public static boolean setDefaultImpl(IOcrEngine iOcrEngine) {
            if (EngineProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iOcrEngine == null) {
                return false;
            } else {
                EngineProxy.sDefaultImpl = iOcrEngine;
                return true;
            }
        }

        public static IOcrEngine getDefaultImpl() {
            return EngineProxy.sDefaultImpl;
        }
    }

    /**
     * Transaction 3; the only call here that returns a value through the reply.
     */
    int getOcrVersionCode() throws RemoteException;
}
