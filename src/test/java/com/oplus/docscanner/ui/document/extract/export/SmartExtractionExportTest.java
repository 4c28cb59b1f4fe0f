package com.oplus.docscanner.ui.document.extract.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.oplus.docscanner.ui.document.cache.ExtractInfo;
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import appcontext.AppContextHolder;

/**
 * Smart extraction's export sheet: its Word row writes the extracted page as HTML from the export
 * template and hands it to the document app, which converts it to Word.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartExtractionExportTest {

    @Test
    public void wordRowHandsExtractedHtmlToDocumentApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.INSTANCE.setAppContext(app);
        // the document app, in a build that converts HTML to Word
        PackageInfo reader = new PackageInfo();
        reader.packageName = "andes.oplus.documentsreader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.metaData = new Bundle();
        reader.applicationInfo.metaData.putBoolean("com.yozo.convert.html2word.provider", true);
        shadowOf(app.getPackageManager()).installPackage(reader);

        String page = new File(app.getFilesDir(), "page0.jpg").getPath();
        ExtractInfoCacheManager.Companion.getInstance().putExtractInfo(page, new ExtractInfo(
                "<p>Invoice 42</p>", "<p>Invoice 42</p>", "Invoice 42", Collections.emptyMap(), new HashMap<>(),
                Collections.emptyMap(), Collections.emptyList(), new HashMap<>(), page));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // as the extraction result page's export button does
        SmartExtractionExportHelper.showExportDialog(activity, "Invoice", page, 1, Collections.singletonList(page));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("tag_smart_extraction_share_and_export");
        assertNotNull(sheet);
        View wordRow = sheet.getView().getRootView().findViewById(docscanner.R.id.item_export_pdf);
        assertNotNull(wordRow);
        wordRow.performClick();

        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(started);
        assertEquals("andes.oplus.documentsreader.EXPORT_WORD", started.getAction());
        assertEquals("andes.oplus.documentsreader", started.getPackage());
        assertEquals("Invoice", started.getStringExtra("extra_file_name"));
        Uri html = Uri.parse(started.getStringExtra("extra_html_uri"));
        try (InputStream in = app.getContentResolver().openInputStream(html)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("<body>\n<p>Invoice 42</p>\n</body>"));
        }
    }
}
