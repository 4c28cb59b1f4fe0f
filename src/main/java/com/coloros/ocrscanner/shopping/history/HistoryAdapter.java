package com.coloros.ocrscanner.shopping.history;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.repository.local.shopping.history.ShopHistoryRecord;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.garberex.appcompat.checkbox.COUICheckBox;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shopping history grid: date headers and square thumbnails. A long press or enterSelectMode
 * starts selection, where a tap toggles a picture instead of opening it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PICTURE = 1;
    private static final int THUMB_SIZE_DP = 80;

    /** What the screen hears from the grid. */
    public interface SelectionListener {
        void onItemClick(String resultId);

        void onSelectCountChanged(int state);

        void onLongPress();
    }

    private final Context mContext;
    private List<ShopHistoryRecord> mItems;
    private final Set<Integer> mSelectedIds = new LinkedHashSet<>();
    private boolean mSelectMode;
    private SelectionListener mListener;

    public HistoryAdapter(Context context, List<ShopHistoryRecord> items) {
        mContext = context;
        mItems = items;
    }

    public void setSelectionListener(SelectionListener listener) {
        mListener = listener;
    }

    public void setData(List<ShopHistoryRecord> items) {
        mItems = items;
        mSelectedIds.clear();
        notifyDataSetChanged();
    }

    /** After a reload the selection keeps only the pictures that are still there. */
    public void refreshData(List<ShopHistoryRecord> items) {
        mItems = items;
        Set<Integer> present = new LinkedHashSet<>();
        for (ShopHistoryRecord item : items) {
            if (!item.isDateHeader()) {
                present.add(item.getId());
            }
        }
        mSelectedIds.retainAll(present);
        notifyDataSetChanged();
        notifySelection();
    }

    public void enterSelectMode() {
        mSelectMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        mSelectMode = false;
        mSelectedIds.clear();
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (ShopHistoryRecord item : mItems) {
            if (!item.isDateHeader()) {
                mSelectedIds.add(item.getId());
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelectedIds.clear();
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIds() {
        return new ArrayList<>(mSelectedIds);
    }

    public int getSelectedCount() {
        return mSelectedIds.size();
    }

    @Override
    public long getItemId(int position) {
        ShopHistoryRecord item = mItems.get(position);
        // Headers have no row id; their day keeps them apart from pictures and from each other.
        return item.isDateHeader() ? -1 - item.getDateTaken() : item.getId();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isDateHeader() ? TYPE_HEADER : TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView header = new TextView(mContext);
            header.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        int size = DisplayUtils.dp2px(mContext, THUMB_SIZE_DP);
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        COUICheckBox check = new COUICheckBox(mContext);
        check.setClickable(false);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShopHistoryRecord item = mItems.get(position);
        if (item.isDateHeader()) {
            ((TextView) holder.itemView).setText(
                    DateFormat.getDateFormat(mContext).format(item.getDateTaken()));
            return;
        }
        FrameLayout cell = (FrameLayout) holder.itemView;
        ((ImageView) cell.getChildAt(0)).setImageBitmap(BitmapFactory.decodeFile(item.getPath()));
        COUICheckBox check = (COUICheckBox) cell.getChildAt(1);
        check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        check.setChecked(mSelectedIds.contains(item.getId()));
        cell.setOnClickListener(v -> onPictureClick(item));
        cell.setOnLongClickListener(v -> {
            if (mSelectMode) {
                return false;
            }
            mSelectMode = true;
            mSelectedIds.add(item.getId());
            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onLongPress();
            }
            notifySelection();
            return true;
        });
    }

    private void onPictureClick(ShopHistoryRecord item) {
        if (!mSelectMode) {
            if (mListener != null) {
                mListener.onItemClick(item.getPath());
            }
            return;
        }
        if (!mSelectedIds.remove(item.getId())) {
            mSelectedIds.add(item.getId());
        }
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        if (mListener != null) {
            mListener.onSelectCountChanged(mSelectedIds.size());
        }
    }
}
