package com.coloros.ocrscanner.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.repository.local.album.MediaBean;

import java.util.List;

/** The pages of the picture preview: each picked picture with a box that keeps it in the selection. */
public class PicturesPreviewAdapter extends RecyclerView.Adapter<PicturesPreviewAdapter.PictureHolder> {
    /** Pictures are decoded at most this wide or high. */
    private static final int MAX_DECODE_SIZE = 1080;

    public interface OnSelectChangeListener {
        void onSelectChange(boolean selected);
    }

    private final Context context;
    private final List<MediaBean> pictures;
    private OnSelectChangeListener selectChangeListener;

    public PicturesPreviewAdapter(Context context, List<MediaBean> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectChangeListener = listener;
    }

    @NonNull
    @Override
    public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic_preview, parent, false);
        return new PictureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
        MediaBean picture = pictures.get(position);
        holder.photo.setImageBitmap(decode(picture.getAbsolutePath()));
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(picture.isSelected());
        holder.check.setOnCheckedChangeListener((button, checked) -> {
            if (selectChangeListener != null) {
                selectChangeListener.onSelectChange(checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final CheckBox check;

        PictureHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            check = itemView.findViewById(R.id.cb_select);
        }
    }
}
