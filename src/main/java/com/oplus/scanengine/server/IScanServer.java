/*
 * Defines a Binder interface for a scan service with four calls: process an image held in shared
 * memory, run a parser, run a router on a string, and dismiss a router activity. A caller turns an
 * IBinder into this interface through Stub.asInterface. In another process it gets a Proxy that
 * writes each call's arguments into a Parcel and sends them under a fixed transaction code. The
 * service subclasses Stub, whose onTransact reads them back in the same order and calls the
 * matching method. Default is a fallback that does nothing, and _Parcel holds the helpers that
 * write a presence flag before a nullable Parcelable.
 */
package com.oplus.scanengine.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IScanServer extends IInterface {
   /**
    * Every Proxy call writes this string as its interface token, and Stub checks it on incoming
    * calls, so both sides must hold the same value.
    */
   String DESCRIPTOR = "com.oplus.scanengine.server.IScanServer";

   void dismissRouterActivity() throws RemoteException;

   /**
    * The result can be null, either when the remote side wrote a 0 presence flag or when the
    * Default implementation is used.
    */
   ScanResultWrap processData(boolean needDetect, SharedMemory bufferId, int width, int height, int angle, int displayAngle, float scale) throws RemoteException;

   void processParser(int charModel, IParserResultCallback cb) throws RemoteException;

   void processRouter(String data, IRouterResultCallback cb) throws RemoteException;

   /**
    * Does nothing. asBinder and processData return null, and the other three methods return
    * without acting.
    */
   class Default implements com.oplus.scanengine.server.IScanServer {
      public IBinder asBinder() {
         return null;
      }

      public ScanResultWrap processData(boolean needDetect, SharedMemory bufferId, int width, int height, int angle, int displayAngle, float scale) {
         return null;
      }

      public void processParser(int charModel, IParserResultCallback cb) {
      }

      public void processRouter(String data, IRouterResultCallback cb) {
      }

      public void dismissRouterActivity() {
      }
   }

   abstract class Stub extends Binder implements com.oplus.scanengine.server.IScanServer {
      /**
       * Each code must match both the number the Proxy passes to transact and the case in
       * onTransact. The order is not the declaration order: dismissRouterActivity is 4 even though
       * it is declared first.
       */
      static final int TRANSACTION_dismissRouterActivity = 4;
      static final int TRANSACTION_processData = 1;
      static final int TRANSACTION_processParser = 2;
      static final int TRANSACTION_processRouter = 3;

      public Stub() {
         // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
         // returns it directly to callers in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * A null binder gives null. A local object that implements the interface is returned as is,
       * with no parceling. Any other binder is wrapped in a new Proxy.
       */
      public static com.oplus.scanengine.server.IScanServer asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (com.oplus.scanengine.server.IScanServer)(iin != null && iin instanceof com.oplus.scanengine.server.IScanServer ? (com.oplus.scanengine.server.IScanServer)iin : new Proxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Codes from 1 to 16777215 must carry the interface token. enforceInterface throws
         // SecurityException when the token does not match.
         if (code >= 1 && code <= 16777215) {
            data.enforceInterface(DESCRIPTOR);
         }

         // This code lies outside the checked range, so no token is read; the stub only writes the
         // descriptor string as the reply.
         if (code == 1598968902) {
            reply.writeString(DESCRIPTOR);
            return true;
         } else {
            switch(code) {
            case 1:
               // Arguments are evaluated left to right, so the reads happen in the same order the
               // Proxy wrote them: the boolean as an int, the flagged SharedMemory, width, height,
               // angle, displayAngle and then the float scale.
               ScanResultWrap _result = this.processData(data.readInt() != 0, (SharedMemory)_Parcel.readTypedObject(data, SharedMemory.CREATOR), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readFloat());
               // The status is written before the result because the Proxy calls readException
               // before it reads the flagged ScanResultWrap.
               reply.writeNoException();
               _Parcel.writeTypedObject(reply, _result, 1);
               return true;
            case 2:
               // The callback binder is turned back into an interface by the callback's own Stub,
               // so a null binder reaches processParser as a null cb.
               this.processParser(data.readInt(), IParserResultCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 3:
               this.processRouter(data.readString(), IRouterResultCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case 4:
               this.dismissRouterActivity();
               reply.writeNoException();
               return true;
            default:
               // Codes with no case here go to Binder's own handling.
               return super.onTransact(code, data, reply, flags);
            }
         }
      }

      private static class Proxy implements com.oplus.scanengine.server.IScanServer {
         /**
          * The remote binder that every call is sent through, and also what asBinder returns.
          */
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return com.oplus.scanengine.server.IScanServer.DESCRIPTOR;
         }

         public ScanResultWrap processData(boolean needDetect, SharedMemory bufferId, int width, int height, int angle, int displayAngle, float scale) throws RemoteException {
            // Both parcels are recycled in the finally block, so they are released even when
            // transact or readException throws.
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            ScanResultWrap _result;
            try {
               _data.writeInterfaceToken(com.oplus.scanengine.server.IScanServer.DESCRIPTOR);
               _data.writeInt(needDetect ? 1 : 0);
               // A null bufferId is written as a single 0 flag, and the stub then reads it as
               // null.
               _Parcel.writeTypedObject(_data, bufferId, 0);
               _data.writeInt(width);
               _data.writeInt(height);
               _data.writeInt(angle);
               _data.writeInt(displayAngle);
               _data.writeFloat(scale);
               this.mRemote.transact(1, _data, _reply, 0);
               // Rethrows an exception reported by the service before any result is read.
               _reply.readException();
               _result = (ScanResultWrap)_Parcel.readTypedObject(_reply, ScanResultWrap.CREATOR);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public void processParser(int charModel, IParserResultCallback cb) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(com.oplus.scanengine.server.IScanServer.DESCRIPTOR);
               _data.writeInt(charModel);
               // Sends the callback as a binder; a null cb arrives as a null binder.
               _data.writeStrongInterface(cb);
               this.mRemote.transact(2, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         public void processRouter(String data, IRouterResultCallback cb) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(com.oplus.scanengine.server.IScanServer.DESCRIPTOR);
               _data.writeString(data);
               _data.writeStrongInterface(cb);
               this.mRemote.transact(3, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         public void dismissRouterActivity() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(com.oplus.scanengine.server.IScanServer.DESCRIPTOR);
               this.mRemote.transact(4, _data, _reply, 0);
               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }
      }
   }

   /**
    * These helpers write an int presence flag ahead of the object. For example, a null value
    * writes a single 0, and readTypedObject then returns null without calling the creator; a
    * non-null value writes 1 and then the object's own fields.
    */
   class _Parcel {
      private static <T extends Parcelable> void writeTypedObject(Parcel out, T v, int parcelableFlags) {
         if (v != null) {
            out.writeInt(1);
            v.writeToParcel(out, parcelableFlags);
         } else {
            out.writeInt(0);
         }
      }

      private static <T> T readTypedObject(Parcel in, Parcelable.Creator<T> c) {
         return in.readInt() != 0 ? c.createFromParcel(in) : null;
      }
   }
}
