package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;

/**
 * The older scan engine's translation callback: a binder the translate request carries, told when
 * the translation starts and then of one result, a list of results (one per piece of text) or an
 * error. Calls may come on any thread.
 */
public interface ITranslateListener extends IInterface {

    void onTranslateStart();

    void onResult(TranslateResult result);

    void onResultList(List<TranslateResult> results);

    void onError(String message, int code);

    abstract class Stub extends Binder implements ITranslateListener {
        private static final String DESCRIPTOR = "com.coloros.translate.engine.ITranslateListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
