package com.coloros.ocrscanner.repository.local.shopping.history;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.coloros.ocrscanner.repository.local.pailitao.PailitaoProvider;
import com.coloros.ocrscanner.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and deletes the searched pictures that PailitaoProvider keeps, oldest first, with a date
 * header before each day.
 */
public final class ShopHistoryRepository {
    private static final String TAG = "ShopHistoryRepository";
    private static final ShopHistoryRepository INSTANCE = new ShopHistoryRepository();

    private ShopHistoryRepository() {
    }

    public static ShopHistoryRepository getInstance() {
        return INSTANCE;
    }

    public List<ShopHistoryRecord> queryAll(Context context) {
        List<ShopHistoryRecord> records = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(PailitaoProvider.CONTENT_URI,
                new String[]{"_id", "_data", "datetaken"}, null, null, "datetaken ASC")) {
            if (cursor == null) {
                return records;
            }
            long lastDay = -1;
            while (cursor.moveToNext()) {
                long taken = cursor.getLong(2);
                long day = (taken + TimeZone.getDefault().getOffset(taken)) / DateUtils.DAY_IN_MILLIS;
                if (day != lastDay) {
                    records.add(new ShopHistoryRecord(-1, null, taken, true));
                    lastDay = day;
                }
                records.add(new ShopHistoryRecord(cursor.getInt(0), cursor.getString(1), taken, false));
            }
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "queryAll failed: " + e.getMessage());
        }
        return records;
    }

    public void delete(Context context, int id) {
        try {
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(PailitaoProvider.CONTENT_URI, id), null, null);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "delete " + id + " failed: " + e.getMessage());
        }
    }
}
