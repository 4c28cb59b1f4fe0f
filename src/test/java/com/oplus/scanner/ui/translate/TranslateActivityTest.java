package com.oplus.scanner.ui.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import app.translate.GermanRefusingTranslateService;
import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.router.api.init.ComponentInit;

import com.oplus.scanner.unit.translate.engine.language.Language;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The photo translation screen, found through its router tag, translates a photo offline and shows
 * the overlay with its edit menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateActivityTest {

    @Test
    public void routedScreenTranslatesThePhotoAndShowsTheOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        // offline: the AI engine download check is skipped and the system service translates
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Bitmap photo = Bitmap.createBitmap(900, 230, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("BONJOUR MADAME", 40, 120, paint);
        DetectTemp.INSTANCE.saveTempBitmap(photo);

        // the language manager loads its tables and the stored pair once, on a worker: the user
        // chooses after that
        for (int i = 0; i < 500 && !LanguageManager.getInstance().isLoaded(); i++) {
            Thread.sleep(10);
        }
        // the languages the user last chose (kept by the language manager across screens)
        LanguageManager.getInstance().setFromLanguage(Language.FRENCH);
        LanguageManager.getInstance().setToLanguage(Language.CHINESE);
        // saved as the language switcher saves a choice
        LanguageManager.getInstance().saveAndNotifyChanged();

        Class<?> screen = ComponentInit.INSTANCE.findRouterClass("activity_translate");
        assertEquals(TranslateActivity.class, screen);
        ActivityController<TranslateActivity> controller =
                Robolectric.buildActivity(TranslateActivity.class, new Intent(app, TranslateActivity.class)).setup();
        TranslateActivity activity = controller.get();
        TranslateOcrServiceViewModel model = new ViewModelProvider(activity).get(TranslateOcrServiceViewModel.class);

        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline
                && model.getErrorData().getValue() == null
                && (model.getPageState() == null || model.getPageState().getTranslateBitmap() == null
                || !Boolean.FALSE.equals(model.getLoadingStatusLiveData().getValue()))) {
            // the screen gives up after 20 s of its clock: the clock moves no faster than real
            // time, so that recognition on a busy machine finishes first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(String.valueOf(model.getErrorData().getValue()), model.getErrorData().getValue());
        TranslateData data = model.getPageState();
        assertNotNull(data);
        assertTrue(data.getSrcString(), data.getSrcString().contains("BONJOUR"));
        // translated from and into the languages the user chose
        assertEquals(Language.FRENCH, data.getFromLanguage());
        assertEquals(Language.CHINESE, data.getToLanguage());
        assertNotNull(data.getTranslateBitmap());
        assertEquals(data.getTranslateBitmap(), model.getShowBitmapLiveData().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.foot_menu_view).getVisibility());
    }
}
