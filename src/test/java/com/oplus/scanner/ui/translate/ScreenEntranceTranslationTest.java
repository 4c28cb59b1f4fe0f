package com.oplus.scanner.ui.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.oplus.scanner.other.bridge.EmptyBridgeActivity;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.screentrans.ui.ScreenContentShadow;
import com.oplus.scanner.unit.translate.engine.language.Language;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

import analytics.gate.PrivacyPolicyAlert;
import app.translate.GermanRefusingTranslateService;

/**
 * The assistant's screen translation entrance: the bridge takes the screen and opens the photo
 * translation screen on it, which recognises and translates the screen's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenEntranceTranslationTest {

    @Test
    public void theEntranceTranslatesTheScreenInThePhotoTranslationScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        GermanRefusingTranslateService.install(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // a device whose screen capture service is there, showing French text
        ShadowSystemProperties.override("ro.build.version.oplus.api", "34");
        Bitmap screen = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("BONJOUR", 20, 200, paint);
        ScreenContentShadow.screen = screen;
        LanguageManager.getInstance().setFromLanguage(Language.FRENCH);
        LanguageManager.getInstance().setToLanguage(Language.CHINESE);

        Intent entrance = new Intent(app, ComponentInit.INSTANCE.findRouterClass("activity_bridge"))
                .putExtra("extra_entrance_function", "assistant_screen_translation")
                .putExtra("extra_from_package", "com.example.assistant");
        Robolectric.buildActivity(EmptyBridgeActivity.class, entrance).setup();

        // the bridge hides itself, takes the screen after a moment and opens the translation screen
        Intent opened = null;
        long deadline = System.currentTimeMillis() + 30_000;
        while (opened == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && TranslateActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened = next;
            }
        }
        assertNotNull("the translation screen was not opened", opened);

        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class, opened).setup().get();
        TranslateOcrServiceViewModel model = new ViewModelProvider(activity).get(TranslateOcrServiceViewModel.class);
        deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline
                && model.getErrorData().getValue() == null
                && (model.getPageState() == null || model.getPageState().getTranslateBitmap() == null
                || !Boolean.FALSE.equals(model.getLoadingStatusLiveData().getValue()))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(String.valueOf(model.getErrorData().getValue()), model.getErrorData().getValue());
        TranslateData data = model.getPageState();
        assertNotNull(data);
        assertTrue(data.getSrcString(), data.getSrcString().contains("BONJOUR"));
        assertNotNull(data.getTranslateBitmap());
        assertEquals(screen.getWidth(), data.getTranslateBitmap().getWidth());
    }
}
