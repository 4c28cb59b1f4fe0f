package com.oplus.scanner.ui.document.editpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.cache.DocumentInfo;
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The older single-page effect screen, started directly (no route reaches it), shows the selected page and its tools. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditEffectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearPages() {
        DocumentFileCacheManager.Companion.getInstance().clearAllCache();
        DocumentEditDataManager.Companion.getInstance().clearEditItems();
    }

    @Test
    public void showsTheSelectedPageAndItsTools() throws Exception {
        clearPages();
        File file = new File(app.getFilesDir(), "effect_page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DocumentFileCacheManager.Companion.getInstance()
                .addDocInfoToList(new DocumentInfo("effect_page", file, file, file, file), -1);
        DocumentEditDataManager manager = DocumentEditDataManager.Companion.getInstance();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> manager.loadEditItems(cont));
        manager.setSelectedIndex(0);

        DocumentEditEffectActivity activity =
                Robolectric.buildActivity(DocumentEditEffectActivity.class).setup().get();
        ImageView page = activity.findViewById(documentres.R.id.edit_image);
        for (int i = 0; i < 300 && page.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the page is shown", page.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
        RecyclerView tools = activity.findViewById(documentres.R.id.effect_tool_list);
        assertTrue("the original image is the first tool", tools.getAdapter().getItemCount() >= 1);
    }
}
