package com.oplus.scanner.ui.document.editpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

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

/** The older full-screen page viewer, started directly (no route reaches it), shows the page it is given. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditScaleActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearPages() {
        DocumentFileCacheManager.Companion.getInstance().clearAllCache();
        DocumentEditDataManager.Companion.getInstance().clearEditItems();
    }

    @Test
    public void showsThePageImage() throws Exception {
        clearPages();
        Bitmap page = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        File file = new File(app.getFilesDir(), "scale_page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DocumentFileCacheManager.Companion.getInstance()
                .addDocInfoToList(new DocumentInfo("scale_page", file, file, file, file), -1);
        DocumentEditDataManager manager = DocumentEditDataManager.Companion.getInstance();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> manager.loadEditItems(cont));

        DocumentEditScaleActivity activity =
                Robolectric.buildActivity(DocumentEditScaleActivity.class).setup().get();
        ImageView shown = null;
        for (int i = 0; i < 300 && (shown == null || shown.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = activity.findViewById(com.oplus.scanner.R.id.image_scale_view);
            Thread.sleep(10);
        }
        assertNotNull("the page view is on screen", shown);
        Drawable drawable = shown.getDrawable();
        assertTrue("the page picture is shown", drawable instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(120, bitmap.getWidth());
        assertEquals(160, bitmap.getHeight());
        assertEquals("1 / 1", activity.getTitle().toString());
    }
}
