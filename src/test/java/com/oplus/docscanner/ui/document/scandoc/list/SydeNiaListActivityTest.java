package com.oplus.docscanner.ui.document.scandoc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper;
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider;
import com.oplus.docscanner.ui.document.viewpicture.DocumentViewPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * A document saved through the provider opens in the saved-documents list with its title and pages;
 * a tapped page opens in the viewer, and the toolbar's Edit leads to deleting a selected page's row and file
 * or to dragging a page to a new place.
 */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String authority = context.getPackageName() + ".provider.scancopyprovider";

    /** Saves a document of [pages] pictures, the last page first, and opens it in the list. */
    private SydeNiaListActivity openList(String title, int pages) throws Exception {
        Robolectric.setupContentProvider(SydeNiaProvider.class, authority);
        ContentValues doc = new ContentValues();
        doc.put("title", title);
        doc.put("cover_path", "");
        doc.put("pages", pages);
        doc.put("created", 1000L);
        doc.put("modified", 2000L);
        doc.put("doc_create_from", "camera");
        doc.put("is_recycle", 0);
        doc.put("is_apply_all", 0);
        long id = ContentUris.parseId(context.getContentResolver()
                .insert(Uri.parse("content://" + authority + "/documents"), doc));
        for (int page = pages - 1; page >= 0; page--) {
            String path = context.getFilesDir() + "/" + title + "_" + page + ".jpg";
            try (FileOutputStream out = new FileOutputStream(path)) {
                Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues image = new ContentValues();
            image.put("_data", path);
            image.put("raw_data", "");
            image.put("rectify_data", "");
            image.put("anchor_data", "");
            image.put("clarity_data", "");
            image.put("document_id", id);
            image.put("page_num", page);
            image.put("ocr_result", "");
            image.put("modified", 2000L);
            image.put("modify_tag", 0);
            image.put("ocr_text", "");
            context.getContentResolver().insert(Uri.parse("content://" + authority + "/images"), image);
        }
        Intent intent = new Intent(context, SydeNiaListActivity.class).putExtra("extra_document_id", id);
        SydeNiaListActivity list = Robolectric.buildActivity(SydeNiaListActivity.class, intent).setup().get();
        waitForPages(list, pages);
        // the list's click guard keeps its last tap for the whole JVM while the test clock starts over:
        // the wall clock only grows, and the guard's 400 ms pass after the previous test's tap
        Thread.sleep(500);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private String cover(SydeNiaListActivity list) {
        try (Cursor doc = new SydeNiaDBHelper(context).getDatabase().getOpenHelper().getReadableDatabase().query(
                "SELECT cover_path FROM documents WHERE _id = ?",
                new Object[]{list.getIntent().getLongExtra("extra_document_id", -1)})) {
            return doc.moveToFirst() && doc.getString(0) != null ? doc.getString(0) : "";
        }
    }

    private static RecyclerView waitForPages(SydeNiaListActivity list, int count) throws InterruptedException {
        RecyclerView pages = list.findViewById(res.IdRes.recyclerView);
        for (int i = 0; i < 300 && (pages.getAdapter() == null || pages.getAdapter().getItemCount() != count); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return pages;
    }

    @Test
    public void aSavedDocumentShowsItsTitleAndPages() throws Exception {
        // the second page is saved first: the list follows page numbers, not row order
        SydeNiaListActivity list = openList("Receipts", 2);
        assertEquals(2, waitForPages(list, 2).getAdapter().getItemCount());
        assertEquals("Receipts", ((COUIToolbar) list.findViewById(res.IdRes.toolbar)).getTitle().toString());
    }

    @Test
    public void aTappedPageOpensInTheViewer() throws Exception {
        SydeNiaListActivity list = openList("Notes", 2);
        waitForPages(list, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent shown = shadowOf(list).getNextStartedActivity();
        DocumentViewPictureActivity viewer = Robolectric.buildActivity(DocumentViewPictureActivity.class, shown)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 2", ((COUIToolbar) viewer.findViewById(res.IdRes.toolbar)).getTitle().toString());
        COUIViewPager2 pager = viewer.findViewById(res.IdRes.viewpager);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theToolbarsEditLeadsToDeletingTheSelectedPage() throws Exception {
        SydeNiaListActivity list = openList("Letters", 2);
        COUIToolbar toolbar = list.findViewById(res.IdRes.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(res.IdRes.menuEdit, 0));
        shadowOf(Looper.getMainLooper()).idle();
        COUINavigationView editBar = list.findViewById(res.IdRes.editNavigationView);
        assertEquals(View.VISIBLE, editBar.getVisibility());

        waitForPages(list, 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editBar.getMenu().performIdentifierAction(res.IdRes.navDelete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        String first = context.getFilesDir() + "/Letters_0.jpg";
        // rows and files are deleted side by side, and the cover is stored last
        for (int i = 0; i < 300 && (new File(first).exists() || !cover(list).endsWith("Letters_1.jpg")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertFalse(new File(first).exists());
        try (Cursor left = new SydeNiaDBHelper(context).getDatabase().getOpenHelper().getReadableDatabase().query(
                "SELECT _data FROM images WHERE document_id = ?",
                new Object[]{list.getIntent().getLongExtra("extra_document_id", -1)})) {
            assertEquals(1, left.getCount());
            left.moveToFirst();
            assertTrue(left.getString(0).endsWith("Letters_1.jpg"));
        }
        // the list shows what is left, and the document keeps its title with the new first page as its cover
        assertEquals(1, waitForPages(list, 1).getAdapter().getItemCount());
        try (Cursor doc = new SydeNiaDBHelper(context).getDatabase().getOpenHelper().getReadableDatabase().query(
                "SELECT title, cover_path FROM documents WHERE _id = ?",
                new Object[]{list.getIntent().getLongExtra("extra_document_id", -1)})) {
            doc.moveToFirst();
            assertEquals("Letters", doc.getString(0));
            assertTrue(doc.getString(1).endsWith("Letters_1.jpg"));
        }
    }

    @Test
    public void aLaterPageDraggedInEditModeTakesItsNewPlace() throws Exception {
        SydeNiaListActivity list = openList("Pages", 3);
        assertTrue(((COUIToolbar) list.findViewById(res.IdRes.toolbar)).getMenu().performIdentifierAction(res.IdRes.menuEdit, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // a long press on the second page picks it up, and the finger lifts past the third page
        RecyclerView pages = waitForPages(list, 3);
        View from = pages.findViewHolderForAdapterPosition(1).itemView;
        View to = pages.findViewHolderForAdapterPosition(2).itemView;
        float x = from.getX() + from.getWidth() / 2f, y = from.getY() + from.getHeight() / 2f;
        float dx = to.getX() - from.getX() + 10, dy = to.getY() - from.getY() + 10;
        long down = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 4; i++) {
            pages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 4, y + dy * i / 4, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String order = "";
        for (int i = 0; i < 300 && !order.equals("Pages_0,Pages_2,Pages_1,"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            order = "";
            try (Cursor rows = new SydeNiaDBHelper(context).getDatabase().getOpenHelper().getReadableDatabase().query(
                    "SELECT _data FROM images WHERE document_id = ? ORDER BY page_num",
                    new Object[]{list.getIntent().getLongExtra("extra_document_id", -1)})) {
                while (rows.moveToNext()) {
                    order += new File(rows.getString(0)).getName().replace(".jpg", ",");
                }
            }
        }
        assertEquals("Pages_0,Pages_2,Pages_1,", order);
    }

    @Test
    public void pagesSelectedBeforeADragStaySelectedAtTheirNewPlaces() {
        SydeNiaListViewModel model = new SydeNiaListViewModel();
        model.updateImagePaths(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        model.setEditMode(true);
        model.toggleSelection(0, "a.jpg", true);
        model.toggleSelection(2, "c.jpg", true);
        // the first page is dragged to the end: b, c, a
        model.moveImage(0, 2);
        SparseArray<String> selected = model.getSelectedPaths();
        assertEquals(2, selected.size());
        assertEquals("c.jpg", selected.get(1));
        assertEquals("a.jpg", selected.get(2));
    }
}
