package com.coloros.ocrscanner.repository.local.document;

import android.graphics.Bitmap;

/** One filter of the page filter screen: its type, its name and the page drawn with it. */
public class FilterItem {
    public int type;
    public String name;
    public Bitmap bitmap;
}
