package com.oplus.scanner.ui.document.editpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.docrectification.ShadowDocRectifier;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.scanner.router.api.init.ComponentInit;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The document editor (tag activity_document_edit) opened on pictures, as Scanner.startDocumentEdit
 * hands them on: it shows one page per picture, and exporting writes them as one PDF, in order,
 * which goes back to the caller. Page detection runs through DocRectifier, whose native library is
 * stood in for by {@link ShadowDocRectifier}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theEditorShowsThePicturesAndExportsThemAsOnePdf() throws Exception {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture("portrait.jpg", 300, 400));
        pictures.add(picture("landscape.jpg", 400, 300));
        Intent intent = new Intent(app, ComponentInit.findRouterClass("activity_document_edit"))
                .putStringArrayListExtra("pic_list", pictures)
                .putExtra("extra_export_pdf", false)
                .putExtra("extra_export_source", app.getPackageName());
        Activity editor = Robolectric.buildActivity(DocumentEditActivity.class, intent).setup().visible().get();

        COUIViewPager2 pager = editor.findViewById(res.IdRes.viewPager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitUntil(() -> pages.findViewHolderForAdapterPosition(0) != null, 1000);
        assertEquals("one page per picture, then the add-page card", 3, pager.getAdapter().getItemCount());
        assertNotNull("the first page is shown", pages.findViewHolderForAdapterPosition(0));

        findByText(editor.getWindow().getDecorView(),
                editor.getString(com.coloros.ocrscanner.R.string.document_edit_export_pdf)).performClick();
        waitUntil(() -> shadowOf(editor).getResultIntent() != null, 2000);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("application/pdf", result.getType());
        // a file:// uri may not leave the app; the caller gets a content uri with read access
        assertEquals("content", result.getData().getScheme());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (PDDocument pdf = PDDocument.load(app.getContentResolver().openInputStream(result.getData()))) {
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue("the portrait page comes first",
                    pdf.getPage(0).getMediaBox().getHeight() > pdf.getPage(0).getMediaBox().getWidth());
            assertTrue(pdf.getPage(1).getMediaBox().getHeight() < pdf.getPage(1).getMediaBox().getWidth());
        }
    }

    private String picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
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

    private static void waitUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
