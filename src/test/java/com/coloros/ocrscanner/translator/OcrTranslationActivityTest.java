package com.coloros.ocrscanner.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.view.LanguagePicker;
import com.coloros.ocrservice.OcrResult;
import com.garberex.appcompat.toolbar.COUIToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.translate.GermanRefusingTranslateService;
import scanengine.ScanEngine;

/**
 * The older photo translation screen, started with a picture's path, recognises the picture's text,
 * translates it into the chosen language and shows the translated picture over the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTranslationActivityTest {

    @Test
    public void translatesThePictureAndShowsTheTranslatedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        // offline: the system translate service translates
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Bitmap photo = Bitmap.createBitmap(900, 230, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("BONJOUR MADAME", 40, 120, paint);
        File file = new File(app.getCacheDir(), "ocr_translate_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // French (4) into Chinese (0), as the language picker saves a choice
        ScanEngine.getInstance().getLanguageSettings().setFromLanguage(4);
        ScanEngine.getInstance().getLanguageSettings().setToLanguage(0);

        Intent intent = new Intent(app, OcrTranslationActivity.class)
                .putExtra("extra_scan_image_path", file.getAbsolutePath());
        OcrTranslationActivity activity = Robolectric.buildActivity(OcrTranslationActivity.class, intent)
                .setup().get();
        OcrTranslationViewModel model = new ViewModelProvider(activity).get(OcrTranslationViewModel.class);
        ImageView result = activity.findViewById(R.id.ocr_translate_result);

        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()
                && (result.getVisibility() != View.VISIBLE || result.getDrawable() == null)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertFalse(activity.isFinishing());
        OcrResult ocr = model.getOcrResult();
        assertNotNull(ocr);
        assertTrue(ocr.regions.get(0).content, ocr.regions.get(0).content.contains("BONJOUR"));
        assertFalse(ocr.regions.get(0).translatedContent.isEmpty());
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_view).getVisibility());
    }

    @Test
    public void aTargetPickedAfterASourceChangeTranslatesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bitmap photo = Bitmap.createBitmap(900, 230, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("GOOD MORNING", 40, 120, paint);
        File file = new File(app.getCacheDir(), "ocr_translate_languages.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // French (4) into Chinese (0)
        ScanEngine.getInstance().getLanguageSettings().setFromLanguage(4);
        ScanEngine.getInstance().getLanguageSettings().setToLanguage(0);
        OcrTranslationActivity activity = Robolectric.buildActivity(OcrTranslationActivity.class,
                new Intent(app, OcrTranslationActivity.class).putExtra("extra_scan_image_path", file.getAbsolutePath()))
                .setup().get();
        ImageView result = activity.findViewById(R.id.ocr_translate_result);
        waitForTranslatedPicture(activity, result);

        // the picker confirms English (1) into French (4), then English into Chinese again
        activity.onLanguageChanged(1, 4);
        waitForTranslatedPicture(activity, result);
        assertEquals(com.oplus.scanner.unit.translate.engine.language.Language.FRENCH,
                com.oplus.scanner.unit.translate.engine.language.LanguageManager.getInstance().getToLanguage());
        activity.onLanguageChanged(1, 0);
        waitForTranslatedPicture(activity, result);

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(com.oplus.scanner.unit.translate.engine.language.Language.CHINESE,
                com.oplus.scanner.unit.translate.engine.language.LanguageManager.getInstance().getToLanguage());
    }

    /** Runs the screen until it shows a translated picture, a change of language first hiding it. */
    private static void waitForTranslatedPicture(OcrTranslationActivity activity, ImageView result)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        } while (System.currentTimeMillis() < deadline && !activity.isFinishing()
                && (result.getVisibility() != View.VISIBLE || result.getDrawable() == null));
    }

    @Test
    public void aPictureWithoutTextGetsTheNoResultDialogAndNoTranslation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bitmap blank = Bitmap.createBitmap(900, 230, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File file = new File(app.getCacheDir(), "ocr_translate_blank.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(app, OcrTranslationActivity.class)
                .putExtra("extra_scan_image_path", file.getAbsolutePath());
        OcrTranslationActivity activity = Robolectric.buildActivity(OcrTranslationActivity.class, intent)
                .setup().get();
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline && !activity.isResultDialogShowing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        assertTrue(activity.isResultDialogShowing());
        assertNull(new ViewModelProvider(activity).get(OcrTranslationViewModel.class).getOcrResult());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ocr_translate_result).getVisibility());
    }

    @Test
    public void turningAPairRoundToHindiKeepsTheTargetLanguageInTheHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bitmap photo = Bitmap.createBitmap(900, 230, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("HELLO MADAM", 40, 120, paint);
        File file = new File(app.getCacheDir(), "ocr_translate_hindi.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // English (1) into Hindi (6)
        ScanEngine.getInstance().getLanguageSettings().setFromLanguage(1);
        ScanEngine.getInstance().getLanguageSettings().setToLanguage(6);

        Intent intent = new Intent(app, OcrTranslationActivity.class)
                .putExtra("extra_scan_image_path", file.getAbsolutePath());
        OcrTranslationActivity activity = Robolectric.buildActivity(OcrTranslationActivity.class, intent)
                .setup().get();
        LanguagePicker picker = activity.findViewById(R.id.translate_language_picker);
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()
                && !picker.isDialogShowing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // the header opens the language sheet once the first translation has finished
            picker.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the language sheet opens", picker.isDialogShowing());
        TextView from = activity.findViewById(R.id.language_from);
        TextView to = activity.findViewById(R.id.language_to);
        String english = from.getText().toString();

        // the sheet's arrow turns the pair round, and confirm puts it in the header
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_title_arrow).performClick();
        COUIToolbar toolbar = ShadowDialog.getLatestDialog().findViewById(R.id.picker_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_confirm, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(english, to.getText().toString());
    }
}
