package com.oplus.docscanner.ui.document.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.oplus.docscanner.extract.webview.DocExtractWebview;
import com.oplus.docscanner.extract.webview.WvjbInterface;
import com.oplus.docscanner.ui.document.cache.ExtractInfo;
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** On a phone, the compare screen of an extracted page shows the page in its compare dialog. */
@RunWith(RobolectricTestRunner.class)
public class CompareActivityTest {

    @Test
    public void onAPhoneTheCompareScreenShowsItsDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        AppCompatActivity result = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        File picture = new File(result.getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CompareActivity.Companion.launch(result,
                new ArrayList<>(Arrays.asList(picture.getPath())),
                new ArrayList<>(Arrays.asList(picture.getPath())),
                new ArrayList<>(Arrays.asList("<p>page</p>")),
                new ArrayList<>(Arrays.asList("10;20;200;60")), 0);
        Intent started = shadowOf(result).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CompareActivity.class.getName(), started.getComponent().getClassName());

        CompareActivity compare = Robolectric.buildActivity(CompareActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(compare.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void whenTheFirstPageHasAFormulaEveryPageIsStillShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        AppCompatActivity result = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<String> pictures = new ArrayList<>();
        for (String name : new String[] {"page1.png", "page2.png"}) {
            Bitmap page = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            File picture = new File(result.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(picture.getPath());
        }
        // The first page's extraction holds one formula block, as the extract screen caches it.
        String bbox = "10,20,200,60";
        HashMap<String, String> renderHtml = new HashMap<>();
        renderHtml.put(bbox, "<p>formula one</p>");
        HashMap<String, String> formulas = new HashMap<>();
        formulas.put(bbox, "x^2");
        ExtractInfoCacheManager.Companion.instanceOf().putExtractInfo(pictures.get(0),
                new ExtractInfo("<p>formula one</p>", "<p>formula one</p>", "x^2", renderHtml,
                        new HashMap<>(), new HashMap<>(), Arrays.asList(bbox), formulas, pictures.get(0)));
        CompareActivity.Companion.launch(result, pictures, pictures,
                new ArrayList<>(Arrays.asList("<p>formula one</p>", "<p>second page</p>")),
                new ArrayList<>(Arrays.asList("10;20;200;60", "10;20;200;60")), 0);
        Intent started = shadowOf(result).getNextStartedActivity();
        Robolectric.buildActivity(CompareActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DocExtractWebview web = dialog.findViewById(com.coloros.ocrscanner.R.id.web_view);

        // The page finishes loading, then answers the formula's MathML request (callback id 1).
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        ((WvjbInterface) shadowOf(web).getJavascriptInterface("WVJBInterface"))
                .notice("{\"responseId\":\"1\",\"responseData\":\"<math>x</math>\"}");
        shadowOf(Looper.getMainLooper()).idle();

        String shown = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(shown, shown.contains("getPageData") && shown.contains("formula one"));
        assertTrue(shown, shown.contains("second page"));
    }
}
