package com.oplus.docscanner.ui.document.mainpage.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eventbus.EventBus;
import kotlin.Unit;
import recognition.FormulaConverterProvider;
import registry.ConverterRegistry;
import task.AsyncResult;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oplus.docscanner.host.cloud.formula.FormulaConverResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


/**
 * A photographed formula is handed to recognition and opens the formula screen on the photo. The
 * recognition server (a stand-in) fails at once: the page posts an empty result before the screen
 * is up, and the screen shows its error.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaMainPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPhotographedFormulaOpensTheFormulaScreenOnThePhoto() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormulaMainPageFragment fragment = new FormulaMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "formula").commitNow();

        Intent[] posted = new Intent[1];
        EventBus.registerFormulaResult(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                posted[0] = intent;
            }
        });
        fragment.onSelectedOrTakePhoto(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888), true, null);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(FormulaActivity.class.getName(), started.getComponent().getClassName());

        Bitmap clip = BitmapFactory.decodeFile(started.getStringExtra("clip_image_path"));
        assertEquals(200, clip.getWidth());

        // the failed recognition's empty result is posted before the screen is up
        for (int i = 0; i < 500 && posted[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(posted[0]);
        assertNull(posted[0].getParcelableExtra("formula_detect_result"));

        // the formula screen opens on that photo, takes that result and shows its error
        FormulaActivity screen = Robolectric.buildActivity(FormulaActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        String error = app.getString(res.R.string.unknown_error);
        for (int i = 0; i < 500 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    /** The recogniser's reply: the LaTeX and the address of its rendering. */
    private static final String REPLY = "{\"tex\":\"x^2+1\",\"html_url\":\"https://render.example/f.html\"}";

    @Test
    public void aRecognisedFormulaIsRenderedOnTheFormulaScreen() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // a recogniser that answers once the formula screen is up, as the server does after its round trip
        CountDownLatch screenUp = new CountDownLatch(1);
        FormulaConverResult reply = new FormulaConverResult("req", 0, REPLY, 0);
        ConverterRegistry.setFormulaConverterProvider(new FormulaConverterProvider() {
            @Override public AsyncResult<FormulaConverResult> convert(Bitmap bitmap) {
                return new AsyncResult<>((onValue, onError) -> {
                    try {
                        screenUp.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    onValue.invoke(reply);
                    return Unit.INSTANCE;
                });
            }

            @Override public AsyncResult<FormulaConverResult> recognize(Bitmap bitmap) {
                return convert(bitmap);
            }
        });
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FormulaMainPageFragment fragment = new FormulaMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "formula").commitNow();

        fragment.onSelectedOrTakePhoto(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888), true, null);
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        FormulaActivity screen = Robolectric.buildActivity(FormulaActivity.class, started).setup().get();
        screenUp.countDown();

        // the screen loads the formula's rendering
        WebView web = null;
        for (int i = 0; i < 500 && (web == null || shadowOf(web).getLastLoadedUrl() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            web = findWebView(screen.getWindow().getDecorView());
            if (web == null || shadowOf(web).getLastLoadedUrl() == null) Thread.sleep(10);
        }
        assertNotNull(web);
        assertEquals("https://render.example/f.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCropScreenClosesWhenTheFormulaScreenEndsTheCrop() throws Exception {
        java.io.File photo = new java.io.File(app.getCacheDir(), "formula.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, FormulaCropActivity.class).putExtra("clip_image_path", photo.getPath());
        FormulaCropActivity crop = Robolectric.buildActivity(FormulaCropActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(crop.isFinishing());

        // the formula screen has its result and ends the crop
        EventBus.formulaStopCrop();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(crop.isFinishing());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
