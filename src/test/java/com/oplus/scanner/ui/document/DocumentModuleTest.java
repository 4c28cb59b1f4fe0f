package com.oplus.scanner.ui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.cache.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** With a cached document page, back asks before leaving, and confirming clears the cache. */
@RunWith(RobolectricTestRunner.class)
public class DocumentModuleTest {

    @Test
    public void backAsksAndConfirmingClearsTheCachedPages() throws Exception {
        DocumentFileCacheManager cache = DocumentFileCacheManager.Companion.getInstance();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cached_page.jpg");
        cache.addDocInfoToList(new DocumentInfo("cached_page", file, file, file, file), -1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DocumentModule module = new DocumentModule();
        module.onCreate(host, null);

        assertTrue("back is taken", module.isBackHandled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the confirm dialog shows", dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && cache.getDocumentCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, cache.getDocumentCount());
    }
}
