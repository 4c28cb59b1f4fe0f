package com.oplus.scanner.screentrans.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.coloros.ocrscanner.translator.screen.ScreenTranslationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screen translation starts its service, with the caller's extras, once the privacy statement is agreed to. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPrivacyActivityTest {

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingStartsTheScreenTranslationService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScreenPrivacyActivity.class).putExtra("from_package", "com.example.reader");
        ActivityController<ScreenPrivacyActivity> controller = Robolectric.buildActivity(ScreenPrivacyActivity.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        ScreenPrivacyActivity activity = controller.setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        Button agree = findButton(dialog.getWindow().getDecorView());
        assertNotNull(agree);
        agree.performClick();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ScreenTranslationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.reader", started.getStringExtra("from_package"));
        assertTrue(activity.isFinishing());
    }
}
