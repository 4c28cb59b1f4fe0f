package com.oplus.scanner.ui.text.supertext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.supertext.core.view.ExtractionIconView;
import com.oplus.supertext.core.view.SuperTextLayout;
import com.oplus.supertext.core.view.supertext.SuperTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import analytics.gate.PrivacyPolicyAlert;
import capture.HeldCamera;
import capture.stack.CaptureDispatcher;

/**
 * The camera home turned to its Text tab, with its live-preview text overlay, takes a shot of two
 * lines of text; the shot opens the super-text screen, which lays the two recognised lines over the
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperTextMainPageFragmentTest {

    private static ViewPager2 findPager(View view) {
        if (view instanceof ViewPager2) return (ViewPager2) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager2 found = findPager(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean holds(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), type)) return true;
            }
        }
        return false;
    }

    private static SuperTextMainPageFragment resumedTextPage(CameraActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SuperTextMainPageFragment && fragment.isResumed()) {
                return (SuperTextMainPageFragment) fragment;
            }
        }
        return null;
    }

    private static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void aShotOnTheTextTabEndsOnTheSuperTextScreenWithItsLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        shadowOf(app).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);

        // the home opens on the Object tab; the user turns it to the Text tab
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                new Intent("coloros.intent.action.OBJECT_SCANNER")).setup().get();
        idle(300);
        ViewPager2 pager = findPager(home.getWindow().getDecorView());
        assertNotNull(pager);
        for (int i = 0; i < pager.getAdapter().getItemCount() && resumedTextPage(home) == null; i++) {
            pager.setCurrentItem(i, false);
            idle(300);
        }
        SuperTextMainPageFragment page = resumedTextPage(home);
        assertNotNull("the Text tab's page is shown", page);
        // its live-preview text controller lays its overlay, with the extraction button, on the page
        assertTrue(holds(page.getView(), ExtractionIconView.class));

        // the camera: two lines of text on paper
        Bitmap shot = Bitmap.createBitmap(1000, 340, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("HELLO WORLD", 40, 120, paint);
        canvas.drawText("GOOD MORNING", 40, 230, paint);
        HeldCamera camera = new HeldCamera(shot);
        CaptureDispatcher.INSTANCE.addCapture(camera);
        home.findViewById(com.coloros.ocrscanner.R.id.shutter_capture).performClick();

        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            idle(100);
            started = shadowOf(home).getNextStartedActivity();
        }
        CaptureDispatcher.INSTANCE.removeCapture(camera);
        assertNotNull("the shot opens the next screen", started);
        assertEquals(SuperTextActivity.class.getName(), started.getComponent().getClassName());

        // the super-text screen recognises the shot and lays its two lines over it
        SuperTextActivity screen = Robolectric.buildActivity(SuperTextActivity.class, started).setup().get();
        SuperTextLayout layout = screen.findViewById(com.coloros.ocrscanner.R.id.super_text_layout);
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && layout.getSuperTextView().getOcrDataLineSize() == 0) {
            idle(200);
        }
        SuperTextView view = layout.getSuperTextView();
        assertEquals(2, view.getOcrDataLineSize());
        String text = view.getSuperTextFormatText();
        assertTrue(text, text.contains("HELLO") && text.contains("MORNING"));
    }
}
