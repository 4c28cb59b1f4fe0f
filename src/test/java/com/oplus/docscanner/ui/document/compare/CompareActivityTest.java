package com.oplus.docscanner.ui.document.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** On a phone, the compare screen of an extracted page shows the page in its compare dialog. */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    @Test
    public void onAPhoneTheCompareScreenShowsItsDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        AppCompatActivity result = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        File picture = new File(result.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CompareActivity.Companion.launch(result,
                new ArrayList<>(Arrays.asList(picture.getPath())),
                new ArrayList<>(Arrays.asList(picture.getPath())),
                new ArrayList<>(Arrays.asList("<p>page</p>")),
                new ArrayList<>(Arrays.asList("10;20;200;60")), 0);
        Intent started = shadowOf(result).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CompareActivity.class.getName(), started.getComponent().getClassName());

        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(compare.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
