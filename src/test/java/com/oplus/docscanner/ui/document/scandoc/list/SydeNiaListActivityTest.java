package com.oplus.docscanner.ui.document.scandoc.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A document saved through the provider opens in the saved-documents list with its title and pages. */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaListActivityTest {

    @Test
    public void aSavedDocumentShowsItsTitleAndPages() throws Exception {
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
            image.put("_data", context.getFilesDir() + "/receipt_" + page + ".jpg");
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
        RecyclerView pages = list.findViewById(res.IdRes.recyclerView);
        for (int i = 0; i < 300 && (pages.getAdapter() == null || pages.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals("Receipts", ((COUIToolbar) list.findViewById(res.IdRes.toolbar)).getTitle().toString());
    }
}
