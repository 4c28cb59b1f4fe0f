package com.oplus.docscanner.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.docrectification.ShadowDocRectifier;
import com.coloros.ocrscanner.R;
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.dragsort.DragSortActivity;
import com.oplus.docscanner.ui.document.dragsort.DragSortAdapter;
import com.oplus.docscanner.ui.document.dragsort.DragSwipeCallback;
import com.oplus.docscanner.ui.document.editpage.DocumentEditCorrectionActivity;
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager;
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListActivity;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.ui.document.editpage.DocumentEditActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.graphics.PDXObject;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.gesture.CorrectView;

/**
 * A document scanned from three pictures, through the editor's own screens: the first page is
 * cropped on the clip screen and given the black-and-white filter, the reorder screen moves it to
 * the end, the export writes the three pages as one PDF in the new order, and the saved document
 * opens in the saved list. Page detection runs through DocRectifier ({@link ShadowDocRectifier}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentScanFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagesAreCroppedFilteredReorderedExportedAndSaved() throws Exception {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(page("a.jpg", 300, 400, Color.RED));
        pictures.add(page("b.jpg", 400, 300, Color.GREEN));
        pictures.add(page("c.jpg", 300, 300, Color.BLUE));
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_document_edit"))
                .putStringArrayListExtra("pic_list", pictures)
                .putExtra("extra_export_source", app.getPackageName());
        DocumentEditActivity editor =
                Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().visible().get();
        waitUntil(() -> editor.getPagePaths().size() == 3, 1000);

        // crop: the clip screen opens on the first page; its top edge is dragged down to the middle
        click(editor, editor.getString(R.string.title_correction));
        Intent clipIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(DocumentEditCorrectionActivity.class.getName(), clipIntent.getComponent().getClassName());
        Activity clip = Robolectric.buildActivity(DocumentEditCorrectionActivity.class, clipIntent)
                .setup().visible().get();
        CorrectView[] correctView = new CorrectView[1];
        waitUntil(() -> (correctView[0] = find(clip.getWindow().getDecorView(), CorrectView.class)) != null
                && imageBounds(correctView[0]).width() > 0, 1000);
        RectF bounds = imageBounds(correctView[0]);
        drag(correctView[0], bounds.centerX(), bounds.top, bounds.centerX(), bounds.centerY());
        pauseBetweenClicks();
        clip.findViewById(resources.IdRes.complete).performClick();
        waitUntil(clip::isFinishing, 1000);
        assertTrue(clip.isFinishing());
        BitmapFactory.Options cropped = size(editor.getPagePaths().get(0));
        assertEquals("the crop keeps the page's width", 300, cropped.outWidth, 3);
        assertEquals("the crop drops the top half", 200, cropped.outHeight, 3);

        // filter: black and white turns the red paper white and keeps the dark line black
        String beforeFilter = editor.getPagePaths().get(0);
        click(editor, editor.getString(R.string.default_black_and_white));
        waitUntil(() -> !editor.getPagePaths().get(0).equals(beforeFilter), 1000);
        assertNotEquals(beforeFilter, editor.getPagePaths().get(0));
        Bitmap filtered = BitmapFactory.decodeFile(editor.getPagePaths().get(0));
        assertTrue("the paper is white", brightness(filtered.getPixel(20, 20)) > 200);
        assertTrue("the line is black", brightness(filtered.getPixel(150, 84)) < 60);

        // reorder: on the reorder screen the first page is dragged to the last slot
        click(editor, editor.getString(R.string.document_edit_reorder));
        ShadowActivity.IntentForResult sortIntent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(DragSortActivity.class.getName(), sortIntent.intent.getComponent().getClassName());
        DragSortActivity sort = Robolectric.buildActivity(DragSortActivity.class, sortIntent.intent)
                .setup().visible().get();
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = find(sort.getWindow().getDecorView(), RecyclerView.class)) != null
                && list[0].findViewHolderForAdapterPosition(2) != null, 1000);
        new DragSwipeCallback((DragSortAdapter) list[0].getAdapter()).onMove(list[0],
                list[0].findViewHolderForAdapterPosition(0), list[0].findViewHolderForAdapterPosition(2));
        sort.finish();
        shadowOf(editor).receiveResult(sortIntent.intent, Activity.RESULT_OK, null);
        waitUntil(() -> size(editor.getPagePaths().get(2)).outHeight == 200, 1000);
        assertEquals("b then c", 400, size(editor.getPagePaths().get(0)).outWidth);
        assertEquals(300, size(editor.getPagePaths().get(1)).outWidth);
        assertEquals(300, size(editor.getPagePaths().get(1)).outHeight);

        // export: one PDF of three pages in the new order
        click(editor, editor.getString(R.string.document_edit_export_pdf));
        waitUntil(() -> shadowOf(editor).getResultIntent() != null, 2000);
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        try (PDDocument pdf = PDDocument.load(new File(result.getData().getPath()))) {
            assertEquals(3, pdf.getNumberOfPages());
            // each page holds its picture as it was edited: b, c, then the cropped a
            for (int i = 0; i < 3; i++) {
                BitmapFactory.Options picture = size(editor.getPagePaths().get(i));
                assertEquals(picture.outWidth + "x" + picture.outHeight, imageSize(pdf.getPage(i)));
            }
        }

        // save: the document opens in the saved list with its three pages
        shadowOf(editor).clearNextStartedActivities();
        click(editor, editor.getString(R.string.document_edit_save));
        Intent[] listIntent = new Intent[1];
        waitUntil(() -> (listIntent[0] = shadowOf(editor).getNextStartedActivity()) != null, 1000);
        assertEquals(SydeNiaListActivity.class.getName(), listIntent[0].getComponent().getClassName());
        SydeNiaListActivity saved = Robolectric.buildActivity(SydeNiaListActivity.class, listIntent[0]).setup().get();
        RecyclerView pages = saved.findViewById(res.IdRes.recyclerView);
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 3, 300);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void anEmptyPageListSavesNoDocument() throws Exception {
        // as the saved list does before it opens a new scan: no pages are left over
        DocumentFileCacheManager.Companion.getInstance().clearAllCache();
        DocumentEditDataManager.Companion.getInstance().clearEditItems();
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_document_edit"))
                .putStringArrayListExtra("pic_list", new ArrayList<>());
        DocumentEditActivity editor =
                Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().visible().get();
        waitUntil(() -> editor.getEditViewModel().getRefreshingLiveData().getValue() == Boolean.TRUE, 300);
        assertEquals(0, editor.getPagePaths().size());

        click(editor, editor.getString(R.string.document_edit_save));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertNull("no saved list is opened", shadowOf(editor).getNextStartedActivity());
    }

    /** A page of one colour with a dark line in its lower half, as a JPEG in the cache folder. */
    private String page(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // a line of "text", 8 pixels thick
        new Canvas(bitmap).drawRect(width / 3f, height * 0.7f, width * 2 / 3f, height * 0.7f + 8, paint);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static BitmapFactory.Options size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static String imageSize(PDPage page) throws Exception {
        PDResources resources = page.getResources();
        for (COSName name : resources.getXObjectNames()) {
            PDXObject object = resources.getXObject(name);
            if (object instanceof PDImageXObject) {
                PDImageXObject image = (PDImageXObject) object;
                return image.getWidth() + "x" + image.getHeight();
            }
        }
        return "no image";
    }

    private static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /** Where the clip screen draws the page inside its correct view. */
    private static RectF imageBounds(CorrectView view) {
        try {
            Field field = CorrectView.class.getDeclaredField("imageBounds");
            field.setAccessible(true);
            RectF bounds = (RectF) field.get(view);
            return bounds == null ? new RectF() : bounds;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The screens take a click only half a second after the last one. */
    private static void pauseBetweenClicks() throws InterruptedException {
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void click(Activity activity, String text) throws InterruptedException {
        pauseBetweenClicks();
        View[] found = new View[1];
        waitUntil(() -> (found[0] = findByText(activity.getWindow().getDecorView(), text)) != null, 300);
        assertNotNull(text, found[0]);
        View clickable = found[0];
        while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        clickable.performClick();
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
