package document.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The editors' progress dialog: the timed progress steps toward its target and a reshow keeps it. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEditBaseActivityTest {

    public static class ProgressActivity extends DocumentEditBaseActivity {
        @Override
        public void onProgressUpdate(int progress) {
            refreshProgress(progress);
        }

        int progress() {
            return getCurrentProgress();
        }

        void show(int progress) {
            setProgressDialogShow(true);
            refreshProgress(progress);
        }

        void reshow() {
            dismissProgressDialog();
        }

        boolean showing() {
            return isProgressDialogShowing();
        }

        void loading(boolean show) {
            setLoadingDialogShow(show);
        }
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void timedProgressStepsToTheTargetAndStops() {
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        activity.show(40);
        activity.updateProgressTarget(50, null, 15);
        tick();
        assertEquals(50, activity.progress());
        tick();
        tick();
        assertEquals(50, activity.progress());

        activity.updateProgressTarget(90, null, null);
        tick();
        assertEquals(51, activity.progress());
        activity.clearProgressState();
        tick();
        assertEquals(51, activity.progress());
    }

    @Test
    public void reshowingTheDialogKeepsTheProgress() {
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        activity.show(70);
        activity.reshow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.showing());
        assertEquals(70, activity.progress());
    }

    @Test
    public void loadingDialogShowsUntilItIsHidden() {
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        activity.loading(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != null && loading.isShowing());
        activity.loading(false);
        assertFalse(loading.isShowing());
    }
}
