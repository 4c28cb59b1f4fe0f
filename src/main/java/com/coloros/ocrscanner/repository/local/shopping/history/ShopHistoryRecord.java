package com.coloros.ocrscanner.repository.local.shopping.history;

/**
 * One row of the shopping history grid: a searched picture, or the date header that opens a day.
 */
public class ShopHistoryRecord {
    private final int mId;
    private final String mPath;
    private final long mDateTaken;
    private final boolean mDateHeader;

    public ShopHistoryRecord(int id, String path, long dateTaken, boolean dateHeader) {
        mId = id;
        mPath = path;
        mDateTaken = dateTaken;
        mDateHeader = dateHeader;
    }

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public long getDateTaken() {
        return mDateTaken;
    }

    public boolean isDateHeader() {
        return mDateHeader;
    }
}
