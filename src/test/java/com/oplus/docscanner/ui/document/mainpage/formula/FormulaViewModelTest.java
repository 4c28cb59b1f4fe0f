package com.oplus.docscanner.ui.document.mainpage.formula;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.oplus.docscanner.host.cloud.formula.FormulaConverResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The formula screen's handling of the recognition reply and of the LaTeX-to-Word request, with the
 * converters that the document module installs at start.
 */
@RunWith(RobolectricTestRunner.class)
public class FormulaViewModelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static FormulaConverResult reply(String json) {
        return new FormulaConverResult("req", 0, json, 0);
    }

    @Test
    public void theReplyIsRenderedOrReportedAndAFailedWordConversionIsReported() throws Exception {
        File photo = new File(app.getCacheDir(), "formula.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FormulaViewModel model = new FormulaViewModel(app);

        // a reply holding a formula: its rendering's address is shown
        model.loadBitmap(photo.getPath());
        idleUntil(() -> model.getSourceBitmap().getValue() != null);
        model.onOcrResult(reply("{\"tex\":\"x^2+1\",\"html_url\":\"https://render.example/f.html\"}"));
        idleUntil(() -> model.getHtmlUrl().getValue() != null);
        assertEquals("https://render.example/f.html", model.getHtmlUrl().getValue());

        // a reply without a formula: 104; no reply at all: 102
        model.loadBitmap(photo.getPath());
        idleUntil(() -> model.getSourceBitmap().getValue() != null);
        model.onOcrResult(reply("{\"tex\":\"\",\"html_url\":\"\"}"));
        idleUntil(() -> model.getErrorCode().getValue() != null);
        assertEquals(Integer.valueOf(104), model.getErrorCode().getValue());
        model.onOcrResult(null);
        idleUntil(() -> Integer.valueOf(102).equals(model.getErrorCode().getValue()));
        assertEquals(Integer.valueOf(102), model.getErrorCode().getValue());

        // saving as Word asks the LaTeX conversion service, which can't be reached here: 111
        model.convertLatexToDoc(Collections.singletonList("x^2+1"));
        idleUntil(() -> model.getLatexErrorCode().getValue() != null);
        assertEquals(Integer.valueOf(111), model.getLatexErrorCode().getValue());
    }

    @Test
    public void aFailedPdfConversionTakesTheLoadingStateAway() throws Exception {
        FormulaViewModel model = new FormulaViewModel(app);
        model.convertLatexToPdf(Collections.singletonList("x^2+1"));
        idleUntil(() -> model.getLatexErrorCode().getValue() != null);
        idleUntil(() -> Boolean.FALSE.equals(model.getLoading().getValue()));
        assertEquals(Boolean.FALSE, model.getLoading().getValue());
    }
}
