package com.oplus.scanner.ui.text.supertext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import broadcast.BroadcastHelper;
import note.TextNoteMode;

@RunWith(RobolectricTestRunner.class)
public class SuperTextNoteReturnTest {

    private FragmentActivity openTextPage(Intent intent) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, intent).create().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(new SuperTextMainPageFragment2(), "text").commitNow();
        return activity;
    }

    @Test
    public void textInsertedByTheNoteScreenIsReturnedToTheNotesCaller() {
        FragmentActivity activity = openTextPage(new Intent().putExtra("extra_note_ocr", true));
        assertTrue(TextNoteMode.isTextNote());

        Bundle inserted = new Bundle();
        inserted.putString("extra_ocr_result", "Call 138-1234-5678");
        BroadcastHelper.INSTANCE.sendEventSync("on_insert_note_text", inserted);

        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("Call 138-1234-5678", shadowOf(activity).getResultIntent().getStringExtra("extra_ocr_result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheNoteExtraThePageIsNoNotePage() {
        openTextPage(new Intent());
        assertFalse(TextNoteMode.isTextNote());
    }
}
