package com.oplus.docscanner.ui.document.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.room.Room;

import com.oplus.docscanner.ui.document.database.SydeNiaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The saved-documents provider keeps scanned documents and their pages in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaProviderTest {
    private ContentResolver resolver;
    private Uri documents;
    private Uri images;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".provider.scancopyprovider";
        Robolectric.setupContentProvider(SydeNiaProvider.class, authority);
        resolver = context.getContentResolver();
        documents = Uri.parse("content://" + authority + "/documents");
        images = Uri.parse("content://" + authority + "/images");
    }

    private long saveDocument(String title, int pages) {
        ContentValues doc = new ContentValues();
        doc.put("title", title);
        doc.put("cover_path", "");
        doc.put("pages", pages);
        doc.put("created", 1000L);
        doc.put("modified", 2000L);
        doc.put("doc_create_from", "camera");
        doc.put("is_recycle", 0);
        doc.put("is_apply_all", 0);
        Uri inserted = resolver.insert(documents, doc);
        assertNotNull(inserted);
        long id = ContentUris.parseId(inserted);
        for (int page = 0; page < pages; page++) {
            ContentValues image = new ContentValues();
            image.put("_data", "/pages/" + title + "_" + page + ".jpg");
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
            assertNotNull(resolver.insert(images, image));
        }
        return id;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver.query(documents, new String[]{"_id", "title", "pages"}, null, null, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(1) + ":" + cursor.getInt(2));
            }
        }
        return titles;
    }

    private int pageCount(long documentId) {
        try (Cursor cursor = resolver.query(images, new String[]{"page_num"}, "document_id=?",
                new String[]{String.valueOf(documentId)}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void savedDocumentIsListedWithItsPages() {
        long id = saveDocument("Scan 1", 3);
        assertTrue(id > 0);
        assertTrue(titles().contains("Scan 1:3"));
        assertEquals(3, pageCount(id));
        // the caller's sort order
        List<Integer> order = new ArrayList<>();
        try (Cursor cursor = resolver.query(images, new String[]{"page_num"}, "document_id=?",
                new String[]{String.valueOf(id)}, "page_num DESC")) {
            while (cursor.moveToNext()) {
                order.add(cursor.getInt(0));
            }
        }
        assertEquals(List.of(2, 1, 0), order);
    }

    @Test
    public void renameAndDeleteTouchOnlyTheSelectedDocument() {
        long first = saveDocument("A", 2);
        long second = saveDocument("B", 1);
        ContentValues rename = new ContentValues();
        rename.put("title", "B2");
        rename.put("not_a_column", "x");
        assertEquals(1, resolver.update(documents, rename, "_id=?", new String[]{String.valueOf(second)}));

        assertEquals(1, resolver.delete(documents, "_id=?", new String[]{String.valueOf(first)}));
        List<String> listed = titles();
        assertTrue(listed.contains("B2:1"));
        assertFalse(listed.contains("A:2"));
        assertFalse(listed.contains("B:1"));
        assertEquals(0, pageCount(first));
        assertEquals(1, pageCount(second));
    }

    @Test
    public void aDatabaseFileKeptAtTheDeclaredSchemaVersionOpensWithItsDocuments() {
        Context context = RuntimeEnvironment.getApplication();
        SydeNiaDatabase first = Room.databaseBuilder(context, SydeNiaDatabase.class, "kept_copy.db").build();
        first.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO documents (title, cover_path, pages, created,"
                + " modified, doc_create_from, is_recycle, is_apply_all) VALUES ('Kept', '', 1, 1, 2, 'camera', 0, 0)");
        first.getOpenHelper().getWritableDatabase().setVersion(2);
        first.close();

        SydeNiaDatabase kept = Room.databaseBuilder(context, SydeNiaDatabase.class, "kept_copy.db").build();
        try (Cursor cursor = kept.getOpenHelper().getReadableDatabase().query("SELECT title FROM documents")) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Kept", cursor.getString(0));
        }
        kept.close();
    }
}
