package com.coloros.ocrscanner.shopping.history;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.repository.local.shopping.history.ShopHistoryRecord;

import java.util.List;

/**
 * Spaces the history grid: pictures get horizontal spacing by column within their day, and each
 * date header gets vertical spacing above it.
 */
public class HistoryGridDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mSpacing;
    private final int mDateSpacing;
    private final boolean mIncludeEdge;
    private List<ShopHistoryRecord> mItems;

    public HistoryGridDecoration(int spanCount, int spacing, int dateSpacing, boolean includeEdge,
                                 List<ShopHistoryRecord> items) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mDateSpacing = dateSpacing;
        mIncludeEdge = includeEdge;
        mItems = items;
    }

    public void setItems(List<ShopHistoryRecord> items) {
        mItems = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || mItems == null || position >= mItems.size()) {
            return;
        }
        if (mItems.get(position).isDateHeader()) {
            outRect.set(0, position == 0 ? 0 : mDateSpacing, 0, 0);
            return;
        }
        // The column counts from the day's header, since each day starts a new grid row.
        int header = position;
        while (header >= 0 && !mItems.get(header).isDateHeader()) {
            header--;
        }
        int index = position - header - 1;
        int column = index % mSpanCount;
        if (mIncludeEdge) {
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
        } else {
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
        }
        outRect.top = index >= mSpanCount ? mSpacing : 0;
    }
}
