package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.coloros.translate.engine.info.TranslateResult;
import com.oplus.scanner.common.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import translate.engine.ipc.OfflineTranslateEngine;
import translate.engine.ipc.OfflineTranslateListener;
import translate.engine.ipc.TranslateServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class OfflineTranslationClientTest {

    /** The system translate service as this test plays it: it refuses Klingon. */
    static class TestEngine extends OfflineTranslateEngine.OfflineTranslateEngineStub {
        final List<String> calls = new ArrayList<>();

        TestEngine() {
            attachInterface(this, "com.coloros.translate.engine.IOfflineTranslateEngine");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void translate(String from, String to, String text, OfflineTranslateListener listener) {
            calls.add(from + ">" + to + ":" + text);
            if ("tlh".equals(to)) {
                listener.onError("language pair not supported", 102);
            } else {
                listener.onResults(Collections.singletonList(
                        new TranslateResult(text, Collections.singletonList("[" + to + "]" + text))));
            }
        }

        @Override
        public void translateAll(String from, String to, List<String> texts, OfflineTranslateListener listener) {
        }
    }

    static class TestService extends TranslateServiceBinder.TranslateServiceBinderStub {
        final OfflineTranslateEngine engine;
        final List<String> engineIds = new ArrayList<>();

        TestService(OfflineTranslateEngine engine) {
            this.engine = engine;
            attachInterface(this, "com.coloros.translate.engine.ITranslateServiceBinder");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public OfflineTranslateEngine getTranslateEngine(String engineId) {
            engineIds.add(engineId);
            return engine;
        }
    }

    private static final class Outcome extends OfflineTranslateListener.OfflineTranslateListenerStub {
        final AtomicReference<String> value = new AtomicReference<>();

        @Override
        public void onDone() {
        }

        @Override
        public void onError(String message, int code) {
            value.set("error " + code);
        }

        @Override
        public void onResults(List<TranslateResult> list) {
            value.set(list.get(0).getTranslationList().get(0));
        }
    }

    private static void hand(TranslateServiceBinder.TranslateServiceBinderStub service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("oplus.intent.action.TRANSLATE_SERVICE").setPackage("com.coloros.translate");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.coloros.translate", "TranslateService"), service);
    }

    /** Runs the blocking client call off the main thread while the main looper delivers the binding. */
    private static void translate(OfflineTranslationClient client, String to, String text, Outcome outcome)
            throws Exception {
        Thread worker = new Thread(() -> {
            try {
                client.translate("en", to, text, outcome);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
    }

    @Test
    public void textGoesToTheOfflineEngineAndItsAnswerOrRefusalComesBack() throws Exception {
        TestEngine engine = new TestEngine();
        TestService service = new TestService(engine);
        hand(service);
        OfflineTranslationClient client = new OfflineTranslationClient(RuntimeEnvironment.getApplication());

        Outcome ok = new Outcome();
        translate(client, "zh", "hello", ok);
        assertEquals("[zh]hello", ok.value.get());

        Outcome refused = new Outcome();
        translate(client, "tlh", "hello", refused);
        assertEquals("error 102", refused.value.get());

        assertEquals(Collections.singletonList("ocr_text_offline"), service.engineIds);
        assertEquals(2, engine.calls.size());
        assertTrue(engine.calls.get(0).startsWith("en>zh:"));
    }

    @Test
    public void aServiceWithoutAnEngineEndsInTheBindFailure() throws Exception {
        TestService service = new TestService(null);
        hand(service);
        Outcome outcome = new Outcome();
        translate(new OfflineTranslationClient(RuntimeEnvironment.getApplication()), "zh", "hello", outcome);
        assertEquals("error " + Constants.TranslateResultCode.BIND_TRANSLATION_SERVICE_FAILED.getCode(),
                outcome.value.get());
        // a first try and three retries with longer waits
        assertEquals(4, service.engineIds.size());
    }
}
