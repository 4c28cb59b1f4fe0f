package com.oplus.docscanner.ui.document.dragsort;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.docscanner.ui.document.cache.DocumentInfo;

import appcontext.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Dragging a page onto another slot reorders the pages and reports the move. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DragSortReorderTest {

    private static DocumentInfo page(String id) {
        File f = new File(id + ".jpg");
        return new DocumentInfo(id, f, f, f, f);
    }

    @Test
    public void dragMovesFirstPageToThirdSlot() {
        AppContextHolder.INSTANCE.setAppContext(org.robolectric.RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        final List<int[]> moves = new ArrayList<>();
        DragSortAdapter adapter = new DragSortAdapter(new DragSortAdapter.OnItemEventListener() {
            @Override public void onDragEnded(int position) { }
            @Override public void onItemRemoved(int position) { }
            @Override public void onItemDeleted(int position) { }
            @Override public void onItemClick(int position) { }
            @Override public void onItemMoved(int from, int to) { moves.add(new int[]{from, to}); }
        });
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        adapter.setDocuments(Arrays.asList(page("a"), page("b"), page("c")));
        layout(recycler);

        new DragSwipeCallback(adapter).onMove(recycler,
                recycler.findViewHolderForAdapterPosition(0),
                recycler.findViewHolderForAdapterPosition(2));
        layout(recycler);

        assertEquals(1, moves.size());
        assertEquals(0, moves.get(0)[0]);
        assertEquals(2, moves.get(0)[1]);
        assertEquals("b", idAt(recycler, 0));
        assertEquals("c", idAt(recycler, 1));
        assertEquals("a", idAt(recycler, 2));
    }

    private static void layout(RecyclerView recycler) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
    }

    private static String idAt(RecyclerView recycler, int position) {
        return ((DragSortAdapter.DragSortViewHolder) recycler.findViewHolderForAdapterPosition(position))
                .getDocumentInfo().getFileId();
    }
}
