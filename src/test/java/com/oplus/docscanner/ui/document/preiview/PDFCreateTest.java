package com.oplus.docscanner.ui.document.preiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import appcontext.AppContextHolder;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Exporting scanned pages writes one PDF page per picture, in the order of the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFCreateTest {

    private static File page(File dir, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File export(List<String> paths, File target) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> PDFCreate.INSTANCE.convertSydeNiaToPdf(paths, target, "scan", 0, null, continuation));
    }

    @Test
    public void pagesAreWrittenInListOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        File dir = app.getCacheDir();
        // portrait, landscape, portrait: the page heights tell the order back
        List<String> paths = Arrays.asList(
                page(dir, "p1.jpg", 300, 400).getPath(),
                page(dir, "p2.jpg", 400, 300).getPath(),
                page(dir, "p3.jpg", 600, 800).getPath());
        File pdf = export(paths, new File(dir, "out.pdf"));
        assertNotNull(pdf);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(3, document.getNumberOfPages());
            assertEquals(1440f, document.getPage(0).getMediaBox().getHeight(), 0.1f);
            assertEquals(810f, document.getPage(1).getMediaBox().getHeight(), 0.1f);
            assertEquals(1440f, document.getPage(2).getMediaBox().getHeight(), 0.1f);
        }
    }

    @Test
    public void emptyPageListWritesNoFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        File target = new File(app.getCacheDir(), "none.pdf");
        assertNull(export(Collections.emptyList(), target));
        assertEquals(false, target.exists());
    }

    @Test
    public void aPageWhosePictureIsGoneFailsTheExport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        File dir = app.getCacheDir();
        List<String> paths = Arrays.asList(
                page(dir, "kept.jpg", 300, 400).getPath(),
                new File(dir, "gone.jpg").getPath());
        assertNull(export(paths, new File(dir, "partial.pdf")));
    }
}
