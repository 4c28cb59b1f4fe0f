package com.oplus.scanner.ui.text.supertext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.coloros.ocrscanner.R;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.oplus.scanner.common.core.contract.Scanner;
import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.supertext.core.view.SuperTextLayout;
import com.oplus.supertext.core.view.supertext.SuperTextView;

import broadcast.BroadcastHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The note caller's route opens the note-mode text screen; once the photo's text is recognised,
 * insert-all hands the whole text back to the note caller and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperTextNoteActivityTest {

    private static void idle(long looperMillis) throws Exception {
        for (long t = 0; t < looperMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void insertAllReturnsTheRecognisedTextAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(1000, 340, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("MEETING AT NOON", 40, 120, paint);
        canvas.drawText("BRING THE REPORT", 40, 230, paint);
        DetectTemp.INSTANCE.saveTempBitmap(photo);

        // the notes caller's route
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Scanner.INSTANCE.startSuperTextNote(caller, true);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SuperTextNoteActivity.class.getName(), started.getComponent().getClassName());

        List<String> inserted = new ArrayList<>();
        BroadcastHelper.INSTANCE.registerReceiver("on_insert_note_text", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inserted.add(intent.getStringExtra("extra_ocr_result"));
            }
        });

        SuperTextNoteActivity activity = Robolectric.buildActivity(SuperTextNoteActivity.class, started).setup().get();
        COUINavigationView navigation = activity.findViewById(R.id.navigation_view);
        long deadline = System.currentTimeMillis() + 120_000;
        SuperTextView textView = ((SuperTextLayout) activity.findViewById(R.id.super_text_layout)).getSuperTextView();
        while (System.currentTimeMillis() < deadline
                && (navigation.getVisibility() != View.VISIBLE || textView.getOcrDataLineSize() < 2)) {
            idle(200);
        }
        assertEquals(2, textView.getOcrDataLineSize());
        assertEquals(View.VISIBLE, navigation.getVisibility());
        Menu menu = navigation.getMenu();
        assertTrue(menu.findItem(R.id.insert_all).isVisible());
        assertTrue(menu.findItem(R.id.remake).isVisible());
        assertFalse(menu.findItem(R.id.text_tool).isVisible());

        menu.performIdentifierAction(R.id.insert_all, 0);
        idle(500);
        assertTrue(activity.isFinishing());
        assertEquals(1, inserted.size());
        String text = inserted.get(0).replaceAll("\\s+", " ");
        assertTrue(text, text.contains("NOON"));
        assertTrue(text, text.contains("REPORT"));
    }
}
