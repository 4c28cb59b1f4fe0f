package com.coloros.ocrscanner.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;

import java.util.ArrayList;
import java.util.List;

/** One page a picture of the document, shown whole; release() frees the decoded pictures. */
public class DocumentPageAdapter extends RecyclerView.Adapter<DocumentPageAdapter.PageHolder> {
    private final List<DocumentPicModel> mPictures;
    private final Context mContext;
    private final List<Bitmap> mDecoded = new ArrayList<>();

    public DocumentPageAdapter(List<DocumentPicModel> pictures, Context context) {
        mPictures = pictures;
        mContext = context;
    }

    /** The page at the index now shows the picture with this label. */
    public void updateItem(int index, String label) {
        notifyItemChanged(index, label);
    }

    /** The pages now show the pictures at these paths, in order. */
    public void updatePaths(ArrayList<String> paths) {
        for (int i = 0; i < paths.size() && i < mPictures.size(); i++) {
            mPictures.get(i).setLabel(paths.get(i));
        }
        notifyDataSetChanged();
    }

    public void release() {
        for (Bitmap bitmap : mDecoded) {
            bitmap.recycle();
        }
        mDecoded.clear();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new PageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        Bitmap bitmap = BitmapFactory.decodeFile(mPictures.get(position).getLabel());
        if (bitmap != null) {
            mDecoded.add(bitmap);
        }
        ((ImageView) holder.itemView).setImageBitmap(bitmap);
        if (holder.mBitmap != null && holder.mBitmap != bitmap && mDecoded.remove(holder.mBitmap)) {
            holder.mBitmap.recycle();
        }
        holder.mBitmap = bitmap;
    }

    @Override
    public int getItemCount() {
        return mPictures.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        Bitmap mBitmap;

        PageHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
