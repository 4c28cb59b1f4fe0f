package com.oplus.scanner.ui.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oplus.scanner.common.base.datas.SubjectInfo;
import com.oplus.scanner.common.base.types.SubjectType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/**
 * J2: the result panel's strip shows a thumbnail per subject; the selected subject's thumbnail is
 * the large one.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelThumbnailsTest {

    @Test
    public void selectingASubjectScrolledOutOfTheStripGrowsNoOtherThumbnail() {
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(com.coloros.ocrscanner.R.id.recycler_view_layout);
        SubjectThumbnailAdapter adapter = (SubjectThumbnailAdapter) strip.getAdapter();

        // the picture's subjects, more than the strip shows at once
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ArrayList<SubjectInfo> subjects = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            SubjectInfo subject = SubjectInfo.Companion.fromRect(picture, i, new RectF(i, i, i + 10, i + 10), SubjectType.Other);
            subject.setSubjectCropDisplayBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            subjects.add(subject);
        }
        adapter.updateSubjects(subjects);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("the first subject's thumbnail is shown", strip.findViewHolderForAdapterPosition(0) != null);

        // the strip is scrolled to its end, so the first thumbnails show later subjects now
        for (int i = 0; i < 100 && strip.canScrollHorizontally(1); i++) {
            strip.scrollBy(40, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue("the first subject is scrolled out", strip.findViewHolderForAdapterPosition(0) == null);

        // the first subject is selected (as the panel does when its view model selects one): its
        // thumbnail is not shown, so no shown one grows
        adapter.selectSubject(subjects.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int small = activity.getResources().getDimensionPixelSize(com.coloros.ocrscanner.R.dimen.thumbnailSmallSize);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View image = strip.getChildAt(i).findViewById(com.coloros.ocrscanner.R.id.image);
            assertEquals("thumbnail of subject " + strip.getChildAdapterPosition(strip.getChildAt(i)) + " stays small",
                    small, image.getLayoutParams().width);
        }
    }

    @Test
    public void subjectsAddedTogetherAllGetAThumbnail() {
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class).setup().get();
        RecyclerView strip = activity.findViewById(com.coloros.ocrscanner.R.id.recycler_view_layout);
        SubjectThumbnailAdapter adapter = (SubjectThumbnailAdapter) strip.getAdapter();
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        ArrayList<SubjectInfo> subjects = new ArrayList<>();
        subjects.add(SubjectInfo.Companion.fromRect(picture, 0, new RectF(0, 0, 10, 10), SubjectType.Other));
        adapter.updateSubjects(new ArrayList<>(subjects));

        // two more subjects come in one update
        subjects.add(SubjectInfo.Companion.fromRect(picture, 1, new RectF(10, 10, 20, 20), SubjectType.Other));
        subjects.add(SubjectInfo.Companion.fromRect(picture, 2, new RectF(20, 20, 30, 30), SubjectType.Other));
        adapter.updateSubjects(subjects);
        assertEquals("every subject is in the strip", 3, adapter.getItemCount());
    }
}
