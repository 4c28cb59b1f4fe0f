package com.oplus.scanner.ui.text.supertext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.oplus.scanner.common.core.others.DetectTemp;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.supertext.core.data.LinkTextData;
import com.oplus.supertext.core.data.LinkType;
import com.oplus.supertext.core.view.SuperTextLayout;
import com.oplus.supertext.core.view.supertext.SuperTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The routed super-text screen recognises a photo's lines, lays them over the picture as
 * selectable text, copies a selection and hands its links on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperTextActivityTest {
    private static final float CHAR_WIDTH = 56 * 0.6f;

    private static Bitmap photo(String... lines) {
        Bitmap photo = Bitmap.createBitmap(1000, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        paint.setTypeface(Typeface.MONOSPACE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 120 + 110 * i, paint);
        }
        return photo;
    }

    private static void idle(long looperMillis) throws Exception {
        for (long t = 0; t < looperMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static COUIPopupListWindow waitForPopup(String item) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 30; i++) {
            idle(100);
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (popup instanceof COUIPopupListWindow
                    && position((COUIPopupListWindow) popup, item) >= 0) {
                return (COUIPopupListWindow) popup;
            }
        }
        throw new AssertionError("no menu offers " + item);
    }

    private static int position(COUIPopupListWindow popup, String title) {
        List<PopupListItem> items = popup.getItemList();
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static void choose(COUIPopupListWindow popup, String title) {
        int position = position(popup, title);
        popup.getListView().performItemClick(null, position, position);
    }

    @Test
    public void recognisesSelectsCopiesAndHandsOnLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a dialer is installed
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "com.example.dialer.DialActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
        DetectTemp.INSTANCE.saveTempBitmap(photo("CALL 0755-12345678", "VISIT www.example.com"));
        assertEquals(SuperTextActivity.class, ComponentInit.INSTANCE.findRouterClass("activity_super_text"));
        SuperTextActivity activity = Robolectric.buildActivity(SuperTextActivity.class,
                new Intent(app, SuperTextActivity.class)).setup().get();
        SuperTextLayout layout = activity.findViewById(com.coloros.ocrscanner.R.id.super_text_layout);
        SuperTextView view = layout.getSuperTextView();
        // the platform magnifier needs a real surface
        view.setMagnifierEnable(false);
        List<LinkTextData> links = new ArrayList<>();
        view.setOnTextIntentDetectedListener(links::addAll);

        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && links.isEmpty()) {
            idle(200);
        }
        idle(3000);
        assertEquals(2, view.getOcrDataLineSize());

        // the phone number and the web address are links whose menus start their intents
        LinkTextData phone = null;
        LinkTextData web = null;
        for (LinkTextData link : links) {
            if (link.getLinkType() == LinkType.Phone) phone = link;
            if (link.getLinkType() == LinkType.Web) web = link;
        }
        assertNotNull(String.valueOf(links), phone);
        assertNotNull(String.valueOf(links), web);

        // the phone link's menu: copy puts the number on the clipboard, call dials it
        ImageView image = activity.findViewById(com.coloros.ocrscanner.R.id.super_text_image_view);
        float[] point = {40 + 12 * CHAR_WIDTH, 100};
        image.getImageMatrix().mapPoints(point);
        view.showLinkMenu((int) point[0], (int) point[1], phone, phone.getText(), 20);
        choose(waitForPopup("Copy"), "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("075512345678", clipboard.getPrimaryClip().getItemAt(0).getText().toString().replaceAll("\\D", ""));

        view.showLinkMenu((int) point[0], (int) point[1], phone, phone.getText(), 20);
        choose(waitForPopup("Call"), "Call");
        idle(400);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075512345678", dial.getDataString().replaceAll("[^0-9a-z:]", ""));

        view.showLinkMenu((int) point[0], (int) point[1], web, web.getText(), 20);
        choose(waitForPopup("Open link"), "Open link");
        idle(400);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        // the text-intent router opens the address
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("ti://com.oplus.textintent", open.getDataString());
        assertTrue(open.getStringExtra("msgBody"), open.getStringExtra("msgBody").contains("example.com"));
    }

    @Test
    public void aPictureWithoutTextShowsTheErrorAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap blank = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        DetectTemp.INSTANCE.saveTempBitmap(blank);
        SuperTextActivity activity = Robolectric.buildActivity(SuperTextActivity.class,
                new Intent(app, SuperTextActivity.class)).setup().get();
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && !activity.isFinishing()) {
            idle(200);
        }
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(com.coloros.ocrscanner.R.string.ocr_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copiesOnlyTheSelectedWord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SuperTextView view = superTextView(openOnTwoLines());

        view.selectText(0, 4);
        idle(500);
        view.showTextToolAtTop(0);
        choose(waitForPopup("Copy"), "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("HELLO", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void draggingTheStartHandleMovesTheStartOfTheSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SuperTextActivity activity = openOnTwoLines();
        SuperTextView view = superTextView(activity);

        // WORLD is selected, then its start handle is dragged from the W back onto the H
        view.selectText(6, 10);
        idle(500);
        float[] points = {40 + 6.5f * CHAR_WIDTH, 100, 40 + 0.5f * CHAR_WIDTH, 100};
        ImageView image = activity.findViewById(com.coloros.ocrscanner.R.id.super_text_image_view);
        image.getImageMatrix().mapPoints(points);
        Field startHandle = SuperTextView.class.getDeclaredField("textHandler1");
        startHandle.setAccessible(true);
        android.view.View handle = ((PopupWindow) startHandle.get(view)).getContentView();
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, points[2] - points[0], 4, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, points[2] - points[0], 4, 0));
        idle(500);

        view.showTextToolAtTop(0);
        choose(waitForPopup("Copy"), "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        assertEquals("HELLO WORLD", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }

    /** The text screen opened on a photo of two lines, once both are recognised. */
    private static SuperTextActivity openOnTwoLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DetectTemp.INSTANCE.saveTempBitmap(photo("HELLO WORLD", "GOOD MORNING"));
        SuperTextActivity activity = Robolectric.buildActivity(SuperTextActivity.class,
                new Intent(app, SuperTextActivity.class)).setup().get();
        SuperTextView view = superTextView(activity);
        view.setMagnifierEnable(false);
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && view.getOcrDataLineSize() < 2) {
            idle(200);
        }
        idle(3000);
        assertEquals(2, view.getOcrDataLineSize());
        return activity;
    }

    private static SuperTextView superTextView(SuperTextActivity activity) {
        SuperTextLayout layout = activity.findViewById(com.coloros.ocrscanner.R.id.super_text_layout);
        return layout.getSuperTextView();
    }
}
