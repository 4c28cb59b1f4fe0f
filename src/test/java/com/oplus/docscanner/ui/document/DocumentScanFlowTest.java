package com.oplus.docscanner.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.docrectification.ShadowDocRectifier;
import com.coloros.ocrscanner.R;
import com.oplus.docscanner.common.utils.DocumentExportUtils;
import com.oplus.docscanner.ui.document.backup.SydeNiaBackupAndRestoreImpl;
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.dragsort.DragSortActivity;
import com.oplus.docscanner.ui.document.dragsort.DragSortAdapter;
import com.oplus.docscanner.ui.document.dragsort.DragSwipeCallback;
import com.oplus.docscanner.ui.document.editpage.DocumentEditCorrectionActivity;
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager;
import com.oplus.docscanner.ui.document.entity.ImagesEntity;
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListActivity;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.oplus.scanner.ui.document.editpage.DocumentEditActivity;
import com.oplus.scanner.ui.main.CameraActivity;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import analytics.gate.PrivacyPolicyAlert;
import app.gesture.CorrectView;
import app.scan.ui.DocumentScanMainPageFragment;
import capture.HeldCamera;
import capture.stack.CaptureDispatcher;

/**
 * A document scanned from three pages shot on the camera home's Document tab: a tap on the first
 * thumbnail opens the editor on them in their order, the first page is cropped on the clip screen
 * and given the black-and-white filter, the reorder screen moves it to the end, the export writes
 * the three pages as one PDF in the new order, and the saved document opens in the saved list and
 * keeps its pages, where backup reads them, through the next scan. Page detection runs through
 * DocRectifier ({@link ShadowDocRectifier}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentScanFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pagesShotOnTheDocumentTabAreCroppedFilteredReorderedExportedAndSaved() throws Exception {
        // this host's native graphics look up their java.nio buffer classes once a process, on the
        // first thread that needs them; from the editor's worker threads the lookup fails and aborts
        // the JVM, so the test's own thread makes it first
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        shadowOf(app.getPackageManager()).setSystemFeature("com.oplus.feature.hq_doc_scan_enable", true);
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, launch)
                .setup().visible().windowFocusChanged(true).get();
        waitUntil(() -> false, 80);
        HeldCamera camera = new HeldCamera(null);
        CaptureDispatcher.INSTANCE.addCapture(camera);
        Bitmap[] shots = {page(300, 400, Color.RED), page(400, 300, Color.GREEN), page(300, 300, Color.BLUE)};
        DocumentFileCacheManager cache = DocumentFileCacheManager.Companion.getInstance();
        for (int n = 0; n < 3; n++) {
            camera.shot = shots[n];
            Thread.sleep(1400);
            home.findViewById(R.id.shutter_capture).performClick();
            final int taken = n + 1;
            // the page is counted before the tab has refreshed and waits for the next shot
            waitUntil(() -> cache.getDocumentCount() == taken
                    && ((DocumentScanMainPageFragment) scanPage(home.getSupportFragmentManager())).isWaitingShutter(), 1000);
        }
        CaptureDispatcher.INSTANCE.removeCapture(camera);
        assertEquals(3, cache.getDocumentCount());

        // a tap on the first thumbnail of the tab's strip opens the editor on the three pages, in order
        RecyclerView strip = scanPage(home.getSupportFragmentManager()).getView().findViewById(res.IdRes.recyclerView);
        waitUntil(() -> strip.findViewHolderForAdapterPosition(1) != null, 300);
        Thread.sleep(600);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> false, 30);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        com.oplus.docscanner.ui.document.editpage.DocumentEditActivity editor = Robolectric.buildActivity(
                com.oplus.docscanner.ui.document.editpage.DocumentEditActivity.class, intent).setup().visible().get();
        waitUntil(() -> editor.getPagePaths().size() == 3, 1000);
        assertEquals(3, editor.getPagePaths().size());
        assertEquals(400, size(editor.getPagePaths().get(0)).outHeight);
        assertEquals(400, size(editor.getPagePaths().get(1)).outWidth);
        assertEquals(300, size(editor.getPagePaths().get(2)).outHeight);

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
        try (PDDocument pdf = PDDocument.load(app.getContentResolver().openInputStream(result.getData()))) {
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

        // the next scan clears the scan cache; the saved pages stay, under the documents folder that backup reads
        ArrayList<String> next = new ArrayList<>();
        next.add(picture("d.jpg", page(200, 200, Color.YELLOW)));
        DocumentEditActivity nextScan = Robolectric.buildActivity(DocumentEditActivity.class,
                new Intent(app, DocumentEditActivity.class).putStringArrayListExtra("pic_list", next)).setup().get();
        waitUntil(() -> nextScan.getPagePaths().size() == 1, 1000);
        assertEquals(1, nextScan.getPagePaths().size());
        String documents = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        List<ImagesEntity> rows = DocumentExportUtils.getImagesByDocumentId(app, listIntent[0].getLongExtra("extra_document_id", -1));
        assertEquals(3, rows.size());
        for (ImagesEntity row : rows) {
            for (String file : new String[] {row.getData(), row.getRawData(), row.getRectifyData()}) {
                assertTrue(file, file.startsWith(documents) && new File(file).isFile());
            }
        }
        assertEquals("both json lists and the pages' nine files", 11,
                new SydeNiaBackupAndRestoreImpl().onPrepareBackup(app, "PhoneClone").getThird().intValue());
        // the provider grants other apps the saved cover from there
        try (Cursor documentRows = app.getContentResolver().query(Uri.parse(
                "content://" + app.getPackageName() + ".provider.scancopyprovider/documents"), null, null, null, null)) {
            assertEquals(1, documentRows.getCount());
        }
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

    /** A page of one colour with a dark line in its lower half. */
    private static Bitmap page(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // a line of "text", 8 pixels thick
        new Canvas(bitmap).drawRect(width / 3f, height * 0.7f, width * 2 / 3f, height * 0.7f + 8, paint);
        return bitmap;
    }

    /** The picture as a JPEG in the cache folder. */
    private String picture(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static Fragment scanPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DocumentScanMainPageFragment && fragment.isVisible()) return fragment;
            Fragment inside = scanPage(fragment.getChildFragmentManager());
            if (inside != null) return inside;
        }
        return null;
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
