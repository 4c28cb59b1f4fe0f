package com.oplus.docscanner.ui.document.scandoc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper;
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The saved-documents list loads a document saved through the provider: its title and its pages in page order. */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaListViewModelTest {

    @Test
    public void aSavedDocumentLoadsWithItsTitleAndPagesInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".provider.scancopyprovider";
        Robolectric.setupContentProvider(SydeNiaProvider.class, authority);
        ContentValues doc = new ContentValues();
        doc.put("title", "Receipts");
        doc.put("cover_path", "");
        doc.put("pages", 2);
        doc.put("created", 1000L);
        doc.put("modified", 2000L);
        doc.put("doc_create_from", "camera");
        doc.put("is_recycle", 0);
        doc.put("is_apply_all", 0);
        long id = ContentUris.parseId(context.getContentResolver()
                .insert(Uri.parse("content://" + authority + "/documents"), doc));
        // the second page is saved first: the list follows page numbers, not row order
        for (int page : new int[]{1, 0}) {
            ContentValues image = new ContentValues();
            image.put("_data", "/pages/receipt_" + page + ".jpg");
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
            assertNotNull(context.getContentResolver().insert(Uri.parse("content://" + authority + "/images"), image));
        }

        SydeNiaListViewModel model = new SydeNiaListViewModel();
        model.setDocumentId(id);
        model.loadData(new SydeNiaDBHelper(context));
        for (int i = 0; i < 300 && model.getSelectAllState().getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the list is told the document loaded", model.getSelectAllState().getValue());
        assertEquals("Receipts", model.getDocumentName());
        assertEquals(Arrays.asList("/pages/receipt_0.jpg", "/pages/receipt_1.jpg"), model.copyImagePaths());
    }
}
