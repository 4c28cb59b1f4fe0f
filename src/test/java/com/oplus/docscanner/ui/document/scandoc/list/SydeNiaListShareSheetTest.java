package com.oplus.docscanner.ui.document.scandoc.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.docscanner.ui.document.export.ShareAndExportFragment;
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The saved-documents list shows its toolbar and bottom navigation; the navigation's share item
 * opens the share-and-export bottom sheet, whose panel shows its toolbar and the document and shares
 * it as a PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class SydeNiaListShareSheetTest {

    @Test
    public void theShareItemOpensTheExportSheetOverTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getPackageName() + ".provider.scancopyprovider";
        Robolectric.setupContentProvider(SydeNiaProvider.class, authority);
        ContentValues doc = new ContentValues();
        doc.put("title", "Invoices");
        doc.put("cover_path", "");
        doc.put("pages", 1);
        doc.put("created", 1000L);
        doc.put("modified", 2000L);
        doc.put("doc_create_from", "camera");
        doc.put("is_recycle", 0);
        doc.put("is_apply_all", 0);
        long id = ContentUris.parseId(context.getContentResolver()
                .insert(Uri.parse("content://" + authority + "/documents"), doc));
        String page = context.getFilesDir() + "/invoice_0.jpg";
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues image = new ContentValues();
        image.put("_data", page);
        image.put("raw_data", "");
        image.put("rectify_data", "");
        image.put("anchor_data", "");
        image.put("clarity_data", "");
        image.put("document_id", id);
        image.put("page_num", 0);
        image.put("ocr_result", "");
        image.put("modified", 2000L);
        image.put("modify_tag", 0);
        image.put("ocr_text", "");
        context.getContentResolver().insert(Uri.parse("content://" + authority + "/images"), image);

        Intent intent = new Intent(context, SydeNiaListActivity.class).putExtra("extra_document_id", id);
        SydeNiaListActivity list = Robolectric.buildActivity(SydeNiaListActivity.class, intent).setup().get();
        RecyclerView pages = list.findViewById(res.IdRes.recyclerView);
        for (int i = 0; i < 300 && (pages.getAdapter() == null || pages.getAdapter().getItemCount() < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        COUIToolbar toolbar = list.findViewById(res.IdRes.toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("Invoices", toolbar.getTitle().toString());
        COUINavigationView navigation = list.findViewById(res.IdRes.navigationView);
        assertEquals(View.VISIBLE, navigation.getVisibility());

        navigation.getMenu().performIdentifierAction(res.IdRes.navShare, 0);
        shadowOf(Looper.getMainLooper()).idle();

        COUIBottomSheetDialogFragment sheet = (COUIBottomSheetDialogFragment)
                list.getSupportFragmentManager().findFragmentByTag("tag_share_and_export");
        assertNotNull(sheet);
        assertTrue(sheet.getBottomSheetDialog().isShowing());
        ShareAndExportFragment panel = null;
        for (androidx.fragment.app.Fragment f : sheet.getChildFragmentManager().getFragments()) {
            if (f instanceof ShareAndExportFragment) panel = (ShareAndExportFragment) f;
        }
        assertNotNull(panel);
        assertEquals(View.VISIBLE, panel.getToolbar().getVisibility());
        assertNotNull(panel.getToolbar().getMenu().findItem(exportres.IdRes.menu_close));
        assertEquals("Invoices", ((TextView) panel.getView().findViewById(exportres.IdRes.text_title)).getText().toString());

        // share as PDF: the chooser carries the written PDF through the program's file provider
        panel.getView().findViewById(exportres.IdRes.share_item).performClick();
        Intent chooser = null;
        for (int i = 0; i < 400 && chooser == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            chooser = shadowOf(list).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] head = new byte[4];
        try (InputStream in = context.getContentResolver().openInputStream(pdf)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, StandardCharsets.US_ASCII));
    }
}
