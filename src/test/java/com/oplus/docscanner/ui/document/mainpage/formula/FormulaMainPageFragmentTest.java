package com.oplus.docscanner.ui.document.mainpage.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A photographed formula is handed to recognition and opens the formula screen on the photo. */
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
    }
}
