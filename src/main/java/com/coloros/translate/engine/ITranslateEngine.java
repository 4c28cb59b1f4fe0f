package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The binder of a translate engine that the translate service hands out
 * ({@link ITranslateServiceBinder#generateTranslateEngine}); it travels as a binder and is taken
 * back with {@link Stub#asInterface}.
 */
public interface ITranslateEngine extends IInterface {

    abstract class Stub extends Binder implements ITranslateEngine {
        private static final String DESCRIPTOR = "com.coloros.translate.engine.ITranslateEngine";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; a local engine as it is; any other binder behind a proxy. */
        public static ITranslateEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITranslateEngine) {
                return (ITranslateEngine) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ITranslateEngine {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
