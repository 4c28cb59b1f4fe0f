package com.coloros.translate.service;

import android.os.IBinder;

import com.coloros.translate.engine.info.TranslateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import translate.engine.ipc.OfflineTranslateEngine;
import translate.engine.ipc.OfflineTranslateListener;
import translate.engine.ipc.TranslateServiceBinder;

/**
 * Stand-in for the system translate app's service ("oplus.intent.action.TRANSLATE_SERVICE" in
 * com.coloros.translate), whose offline engine is not on this machine. Its engine translates
 * nothing: each text comes back as its own, untranslated, translation, with the asked target
 * language. Hand it to the bind that the client makes (e.g. Robolectric's
 * setComponentNameAndServiceForBindServiceForIntent).
 */
public class UntranslatedEngineService extends TranslateServiceBinder.TranslateServiceBinderStub {
    private final Engine engine = new Engine();

    public UntranslatedEngineService() {
        attachInterface(this, "com.coloros.translate.engine.ITranslateServiceBinder");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public OfflineTranslateEngine getTranslateEngine(String engineId) {
        return engine;
    }

    static class Engine extends OfflineTranslateEngine.OfflineTranslateEngineStub {
        Engine() {
            attachInterface(this, "com.coloros.translate.engine.IOfflineTranslateEngine");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void translate(String from, String to, String text, OfflineTranslateListener listener) {
            translateAll(from, to, Collections.singletonList(text), listener);
        }

        @Override
        public void translateAll(String from, String to, List<String> texts, OfflineTranslateListener listener) {
            List<TranslateResult> results = new ArrayList<>();
            for (String text : texts) {
                results.add(new TranslateResult(text, Collections.singletonList(text), "", to));
            }
            listener.onResults(results);
        }
    }
}
