package com.oplus.docscanner.ui.document.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import appcontext.AppContextHolder;

/**
 * Export as PDF from the share/export sheet: the sheet that the picture viewer opens lists the
 * formats, and its PDF row writes one PDF page per picture of the document.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportPdfTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pdfRowWritesOnePagePerPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 1 ? Color.RED : Color.BLUE);
            File file = new File(app.getCacheDir(), "page" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // as the picture viewer's export button does
        ExportHelper.showExportDialog(activity, "ExportTest", paths.get(0), paths);
        idle(10);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("tag_share_and_export");
        assertNotNull(sheet);
        View pdfRow = sheet.getView().getRootView().findViewById(docscanner.R.id.item_export_pdf);
        assertNotNull(pdfRow);
        pdfRow.performClick();

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "OcrScanner/ExportTest.pdf");
        for (int i = 0; i < 300 && ExportHelper.INSTANCE.getTitle().length() > 0; i++) {
            idle(1);
        }
        // the session ends (title cleared) once the PDF has been handed on
        assertEquals("", ExportHelper.INSTANCE.getTitle());
        assertTrue(pdf.length() > 0);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(3, document.getNumberOfPages());
        }
    }

    @Test
    public void pdfThatCannotBeWrittenReportsExportFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        // the document's picture is no longer on disk, so no PDF can be written
        List<String> paths = new ArrayList<>();
        paths.add(new File(app.getCacheDir(), "gone.jpg").getPath());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        ExportHelper.showExportDialog(activity, "ExportFailTest", paths.get(0), paths);
        idle(10);
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("tag_share_and_export");
        sheet.getView().getRootView().findViewById(docscanner.R.id.item_export_pdf).performClick();
        for (int i = 0; i < 300 && ExportHelper.INSTANCE.getTitle().length() > 0; i++) {
            idle(1);
        }

        assertEquals(app.getString(com.coloros.ocrscanner.R.string.doc_help_export_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
