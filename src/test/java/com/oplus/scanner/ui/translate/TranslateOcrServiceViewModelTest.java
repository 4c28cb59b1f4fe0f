package com.oplus.scanner.ui.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import kotlin.Pair;


import app.translate.GermanRefusingTranslateService;
import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.common.utils.Constants;
import com.oplus.scanner.unit.translate.engine.language.Language;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;


/**
 * A photo with text goes through the translate screen's model: OCR, the system translate service
 * (the stand-in that hands the text back untranslated) and the overlay drawn over the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslateOcrServiceViewModelTest {

    private static Bitmap page(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(900, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 120 + 110 * i, paint);
        }
        return bitmap;
    }

    private static TranslateOcrServiceViewModel translate(Bitmap photo, Language from, Language to) throws Exception {
        DetectTemp.INSTANCE.saveTempBitmap(photo);
        TranslateOcrServiceViewModel model = new TranslateOcrServiceViewModel();
        model.getShowBitmapLiveData().observeForever(b -> { });
        model.getLoadingStatusLiveData().observeForever(b -> { });
        model.getErrorData().observeForever(e -> { });
        model.setRotation(0);
        for (int i = 0; i < 500 && model.getBitmapLiveData().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        LanguageManager languages = LanguageManager.getInstance();
        for (int i = 0; i < 500 && !languages.isLoaded(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        languages.setFromLanguage(from);
        languages.setToLanguage(to);
        model.translateBitmap(false);
        // the model shows its loading state at least 1.5 s; wait until it ends (OCR runs on a worker
        // thread, slow on a loaded machine: the bound is wall-clock time)
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Boolean loading = model.getLoadingStatusLiveData().getValue();
            if (Boolean.FALSE.equals(loading)
                    && (model.getPageState() != null || model.getErrorData().getValue() != null)) {
                break;
            }
            Thread.sleep(10);
        }
        return model;
    }

    @Test
    public void photoTextIsTranslatedAndLaidOverThePhoto() throws Exception {
        GermanRefusingTranslateService.install(RuntimeEnvironment.getApplication());
        Bitmap photo = page("BONJOUR MADAME", "MERCI BEAUCOUP");

        TranslateOcrServiceViewModel model = translate(photo, Language.FRENCH, Language.CHINESE);

        assertNull(model.getErrorData().getValue());
        TranslateData data = model.getPageState();
        assertNotNull(data);
        assertTrue(data.getSrcString(), data.getSrcString().contains("BONJOUR"));
        assertTrue(data.getTranslateString(), data.getTranslateString().contains("MERCI"));
        assertEquals(Language.FRENCH, data.getFromLanguage());
        assertEquals(Language.CHINESE, data.getToLanguage());
        Bitmap overlay = data.getTranslateBitmap();
        assertNotNull(overlay);
        assertFalse(photo.sameAs(overlay));
        assertEquals(photo.getWidth(), overlay.getWidth());
        assertEquals(overlay, model.getShowBitmapLiveData().getValue());
        assertTrue(model.hasValidResult());
    }

    @Test
    public void withoutAHeldPictureTheLoadingEnds() throws Exception {
        // the picture the screen was opened for is gone (an earlier case's photo is dropped)
        Bitmap held = DetectTemp.INSTANCE.loadTempBitmap();
        if (held != null) {
            held.recycle();
        }
        TranslateOcrServiceViewModel model = new TranslateOcrServiceViewModel();
        model.getLoadingStatusLiveData().observeForever(b -> { });
        model.setRotation(0);
        for (int i = 0; i < 500 && !Boolean.FALSE.equals(model.getLoadingStatusLiveData().getValue()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.FALSE, model.getLoadingStatusLiveData().getValue());
        assertNull(model.getBitmapLiveData().getValue());
    }

    @Test
    public void photoWithoutTextEndsInNoResult() throws Exception {
        GermanRefusingTranslateService.install(RuntimeEnvironment.getApplication());

        TranslateOcrServiceViewModel model = translate(page(), Language.JAPANESE, Language.CHINESE);

        Pair<Constants.ErrorType, Integer> error = model.getErrorData().getValue();
        assertNotNull(error);
        assertEquals(Constants.ErrorType.TranslateType, error.getFirst());
        assertEquals(Constants.TranslateResultCode.NO_RESULT.getCode(), (int) error.getSecond());
        assertNull(model.getPageState());
    }

    @Test
    public void aPairTheServiceRefusesEndsInItsError() throws Exception {
        GermanRefusingTranslateService.install(RuntimeEnvironment.getApplication());

        TranslateOcrServiceViewModel model = translate(page("GUTEN TAG"), Language.ENGLISH, Language.GERMAN);

        Pair<Constants.ErrorType, Integer> error = model.getErrorData().getValue();
        assertNotNull(error);
        assertEquals(Constants.ErrorType.TranslateType, error.getFirst());
        assertEquals(GermanRefusingTranslateService.REFUSED, (int) error.getSecond());
        assertNull(model.getPageState());
    }
}
