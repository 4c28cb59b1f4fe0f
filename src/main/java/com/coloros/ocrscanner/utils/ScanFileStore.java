package com.coloros.ocrscanner.utils;

import android.content.Context;

import java.io.File;

/** The folder where the older document screens keep the page pictures they write. */
public class ScanFileStore {
    private final File mDir;

    public ScanFileStore(Context context) {
        mDir = new File(context.getCacheDir(), "scan");
    }

    public String getFilePath(String fileName) {
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        return new File(mDir, fileName).getAbsolutePath();
    }
}
