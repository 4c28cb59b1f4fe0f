package pritaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager;
import com.oplus.docscanner.ui.document.cache.DocumentInfo;
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity;
import com.oplus.docscanner.ui.document.mainpage.DocumentMainPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import capture.HeldCamera;

/**
 * The document tab's paper-restore sub-page: a photographed page joins its list and is sent to the
 * restore service; the service isn't on this host, so every attempt fails and the page keeps its own
 * picture; tapping the page opens the editor flagged as a paper restore.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentPaperRestoreFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhotographedPageIsSentToRestoreAndOpensTheEditorAsARestore() throws Exception {
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        DocumentFileCacheManager cache = DocumentFileCacheManager.Companion.getInstance();
        cache.clearAllCache();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        DocumentMainPageFragment page = new DocumentMainPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();

        // scan, table and paper restore: the third tab (after the bar's leading space)
        LinearLayout tabs = page.getTabBarLayout().findViewById(res.IdRes.tab_container);
        tabs.getChildAt(3).performClick();
        idle();
        assertTrue(page.getCurrentSecondaryFragment() instanceof DocumentPaperRestoreFragment);
        DocumentPaperRestoreFragment restore = (DocumentPaperRestoreFragment) page.getCurrentSecondaryFragment();

        Bitmap photo = HeldCamera.pageOnDarkTable();
        page.onBitmapReceived(photo, true, null);
        for (int i = 0; i < 500 && cache.getDocumentCount() == 0; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, cache.getDocumentCount());
        DocumentInfo info = cache.getDocumentInfos().get(0);
        File edit = info.getEditFile();

        // the restore attempts fail at once (no restore service): no restored picture, the page keeps its own
        Thread.sleep(300);
        idle();
        File restored = new File(app.getFilesDir(), "document/doc_edited_algorithm");
        String[] written = restored.list();
        assertTrue(written == null || written.length == 0);
        assertEquals(edit, info.getEditFile());
        assertTrue(edit.length() > 0);

        // tapping the page opens the editor as a paper restore
        RecyclerView list = restore.getView().findViewById(res.IdRes.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 300);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        assertNotNull(holder);
        holder.itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DocumentEditActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_document_pager_restore", false));
        assertEquals(1, started.getStringArrayListExtra("pic_list").size());
    }
}
