package com.coloros.ocrscanner.repository.local.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.coloros.ocrscanner.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads the device's pictures for the album picker from the media store, newest first. */
public class PicChooseRepository {
    private static final String TAG = "PicChooseRepository";
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE};

    /** The number of pictures in each folder, and under allDirName the number of all pictures. */
    public HashMap<String, Integer> loadDirectoryCounts(Context context) {
        HashMap<String, Integer> counts = new HashMap<>();
        int all = 0;
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String dir = cursor.getString(0);
                if (dir != null) {
                    Integer count = counts.get(dir);
                    counts.put(dir, count == null ? 1 : count + 1);
                }
                all++;
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "loadDirectoryCounts failed: " + e.getMessage());
        }
        counts.put(AlbumHelper.getInstance().allDirName, all);
        return counts;
    }

    /** One page of pictures of the folder; an empty folder name means all pictures. */
    public List<MediaBean> loadMediaPage(Context context, int page, int pageSize, String dirName) {
        List<MediaBean> result = new ArrayList<>();
        boolean all = dirName == null || dirName.isEmpty();
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                all ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                all ? null : new String[]{dirName},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor == null || !cursor.moveToPosition(page * pageSize)) {
                return result;
            }
            do {
                result.add(new MediaBean(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3)));
            } while (result.size() < pageSize && cursor.moveToNext());
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "loadMediaPage failed: " + e.getMessage());
        }
        return result;
    }
}
