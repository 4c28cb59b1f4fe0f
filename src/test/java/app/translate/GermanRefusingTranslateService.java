package app.translate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.coloros.translate.service.UntranslatedEngineService;

import java.util.List;

import translate.engine.ipc.OfflineTranslateEngine;
import translate.engine.ipc.OfflineTranslateListener;

/**
 * The system translate service as the tests play it: the stand-in's engine, except that it refuses
 * to translate a page or a text into German (error 102). The program keeps the engine it bound first, so
 * every test that binds the service hands this one.
 */
public class GermanRefusingTranslateService extends UntranslatedEngineService {
    public static final int REFUSED = 102;

    /** Installs the translate app and hands this service to a bind of its translate action. */
    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.coloros.translate";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("oplus.intent.action.TRANSLATE_SERVICE").setPackage("com.coloros.translate"),
                new ComponentName("com.coloros.translate", "TranslateService"), new GermanRefusingTranslateService());
    }

    @Override
    public OfflineTranslateEngine getTranslateEngine(String engineId) {
        OfflineTranslateEngine engine = super.getTranslateEngine(engineId);
        return new OfflineTranslateEngine.OfflineTranslateEngineStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void translate(String from, String to, String text, OfflineTranslateListener listener)
                    throws RemoteException {
                if ("de".equals(to)) {
                    listener.onError("language pair not supported", REFUSED);
                } else {
                    engine.translate(from, to, text, listener);
                }
            }

            @Override
            public void translateAll(String from, String to, List<String> texts, OfflineTranslateListener listener)
                    throws RemoteException {
                if ("de".equals(to)) {
                    listener.onError("language pair not supported", REFUSED);
                } else {
                    engine.translateAll(from, to, texts, listener);
                }
            }
        };
    }
}
