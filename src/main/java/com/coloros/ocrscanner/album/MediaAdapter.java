package com.coloros.ocrscanner.album;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.repository.local.album.MediaBean;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.scanner.common.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: a thumbnail and a check box a picture. A tap selects or unselects the picture;
 * once the maximum is reached only selected pictures can be tapped.
 */
public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CELL_SIZE_DP = 88;

    /** Told when a picture was selected or unselected. */
    public interface OnItemSelectListener {
        void onItemSelect(MediaBean bean, int position);
    }

    /** Told when every shown cell should be drawn again (the selectable state changed). */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Context mContext;
    private final List<MediaBean> mData = new ArrayList<>();
    private List<MediaBean> mSelected = new ArrayList<>();
    private OnItemSelectListener mSelectListener;
    private OnRefreshListener mRefreshListener;
    private int mMaxNum = Integer.MAX_VALUE;
    private boolean mSelectable = true;

    public MediaAdapter(Context context) {
        mContext = context;
    }

    public void setSelectedList(List<MediaBean> selected) {
        mSelected = selected;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setMaxNum(int maxNum) {
        mMaxNum = maxNum;
    }

    public void setSelectable(boolean selectable) {
        if (mSelectable != selectable) {
            mSelectable = selectable;
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }
    }

    public void setData(List<MediaBean> data) {
        mData.clear();
        addData(data);
    }

    /** Pictures already selected stay selected when their page is read again. */
    public void addData(List<MediaBean> data) {
        for (MediaBean bean : data) {
            bean.setSelected(mSelected.contains(bean));
            mData.add(bean);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(mContext, CELL_SIZE_DP)));
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        COUICheckBox check = new COUICheckBox(mContext);
        check.setClickable(false);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaBean bean = mData.get(position);
        FrameLayout cell = (FrameLayout) holder.itemView;
        ImageView image = (ImageView) cell.getChildAt(0);
        image.setImageBitmap(BitmapUtils.decodeSampledBitmap(mContext, bean.getAbsolutePath(),
                DisplayUtils.dp2px(mContext, CELL_SIZE_DP), DisplayUtils.dp2px(mContext, CELL_SIZE_DP)));
        ((COUICheckBox) cell.getChildAt(1)).setChecked(bean.isSelected());
        boolean enabled = mSelectable || bean.isSelected();
        cell.setAlpha(enabled ? 1f : 0.4f);
        cell.setOnClickListener(enabled ? v -> toggle(holder.getAdapterPosition()) : null);
    }

    private void toggle(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        MediaBean bean = mData.get(position);
        if (!bean.isSelected() && mSelected.size() >= mMaxNum) {
            return;
        }
        bean.setSelected(!bean.isSelected());
        notifyItemChanged(position);
        if (mSelectListener != null) {
            mSelectListener.onItemSelect(bean, position);
        }
    }
}
