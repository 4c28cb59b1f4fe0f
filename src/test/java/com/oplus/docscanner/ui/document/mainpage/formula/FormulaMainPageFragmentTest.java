package com.oplus.docscanner.ui.document.mainpage.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eventbus.EventBus;


/**
 * A photographed formula is handed to recognition and opens the formula screen on the photo. The
 * recognition server (a stand-in) fails: the page posts an empty result, and the screen shows its
 * error.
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
        EventBus.attachReceiver(new BroadcastReceiver() {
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

        // the formula screen opens on that photo
        FormulaActivity screen = Robolectric.buildActivity(FormulaActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());

        // the failed recognition's empty result (it came before the screen was up; it is handed on
        // as it was posted) makes the screen show its error
        for (int i = 0; i < 500 && posted[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(posted[0]);
        assertNull(posted[0].getParcelableExtra("formula_detect_result"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(posted[0]);
        String error = app.getString(res.R.string.unknown_error);
        for (int i = 0; i < 500 && !error.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
