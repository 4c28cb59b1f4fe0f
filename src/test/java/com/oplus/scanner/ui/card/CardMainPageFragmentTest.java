package com.oplus.scanner.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A photographed business card is saved and handed to the contacts app's card recogniser, under
 * the page's progress; without a recogniser the progress goes away and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMainPageFragmentTest {

    @Test
    public void capturedCardIsSentToContactsRecogniser() throws Exception {
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        CardMainPageFragment fragment = new CardMainPageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "card").commitNow();

        fragment.onImageCaptured(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), true, null);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadow.getNextStartedActivityForResult();
            if (started == null) Thread.sleep(20);
        }
        assertNotNull(started);
        Intent intent = started.intent;
        assertEquals("oppo.intent.action.RECOGNIZE_NAME_CARD", intent.getAction());
        assertEquals("com.android.contacts", intent.getPackage());
        assertEquals(3, started.requestCode);
        assertTrue(intent.getStringExtra("picture_path").endsWith("card.jpg"));
        assertTrue(new File(activity.getFilesDir(), "card.jpg").length() > 0);
        // meanwhile the page shows its progress, until the user comes back from the contacts app
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TextView message = progress.findViewById(com.oplus.scanner.R.id.progress_msg);
        assertEquals(activity.getString(com.oplus.scanner.R.string.card_progress_message), message.getText().toString());
        // and its guide over the preview
        ViewGroup guide = fragment.getView().findViewById(com.oplus.scanner.R.id.rootView);
        assertTrue(guide.getChildAt(0) instanceof CardGuideView);
    }

    @Test
    public void withoutTheContactsRecogniserNothingIsStartedAndThePageStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        // no contacts app on this device: starting its recogniser fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        CardMainPageFragment fragment = new CardMainPageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "card").commitNow();

        fragment.onImageCaptured(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), true, null);
        File card = new File(activity.getFilesDir(), "card.jpg");
        for (int i = 0; i < 100 && card.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(card.length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
        assertTrue(fragment.isAdded());
        // no progress is left over the page
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
