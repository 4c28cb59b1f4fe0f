package com.oplus.scanner.ui.document.mainpage.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.coloros.docrectification.ShadowDocRectifier;
import com.oplus.scanner.router.api.init.ComponentInit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The table crop screen (tag activity_excel_edit) opened for a result: confirming crops the picture
 * at the corners it was given (rectified through DocRectifier, whose native library is stood in for
 * by {@link ShadowDocRectifier}) and hands the cropped page back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExcelClipActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screens' click guard is process-wide and each test's clock starts over: a click that an
     * earlier test in this JVM made at the same clock time would swallow this one.
     */
    @Before
    public void forgetEarlierClicks() throws Exception {
        java.lang.reflect.Field lastClick =
                com.oplus.docscanner.common.utils.DuplicateClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
    }

    @Test
    public void confirmingReturnsThePictureCroppedAtItsCorners() throws Exception {
        // left half red, right half blue; the corners given enclose the blue half
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 200, 100, paint);
        File file = new File(app.getCacheDir(), "table.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_excel_edit"))
                .putExtra("clip_save_temp", true)
                .putExtra("clip_image_path", file.getPath())
                .putExtra("clip_rect_array", new int[] {110, 10, 190, 10, 190, 90, 110, 90})
                .putExtra("request_package_name", "com.example.caller")
                .putExtra("is_document_edit_for_result", true);
        Activity clip = Robolectric.buildActivity(ExcelClipActivity.class, intent).setup().visible().get();
        waitUntil(clip, () -> false, 100);

        View confirm = clip.findViewById(AppResources.IdRes.confirm_button);
        confirm.performClick();
        waitUntil(clip, clip::isFinishing, 1000);

        assertTrue("the screen closes with the result", clip.isFinishing());
        assertEquals(1006, shadowOf(clip).getResultCode());
        @SuppressWarnings("unchecked")
        List<Uri> uris = (List<Uri>) shadowOf(clip).getResultIntent().getSerializableExtra("excelImageUris");
        assertEquals(1, uris.size());
        Bitmap cropped;
        try (InputStream in = app.getContentResolver().openInputStream(uris.get(0))) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertNotNull(cropped);
        assertEquals(80, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        // only the blue half is left (the page is saved compressed: colours are near, not exact)
        assertBlue(cropped.getPixel(40, 40));
        assertBlue(cropped.getPixel(2, 2));
        assertBlue(cropped.getPixel(77, 77));
    }

    private static void assertBlue(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 40);
    }

    private static void waitUntil(Activity activity, java.util.function.BooleanSupplier done, int rounds)
            throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
