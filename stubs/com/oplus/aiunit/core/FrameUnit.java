// Stand-in for the on-device AI unit SDK's frame unit: one image (a bitmap or raw bytes) with its
// name, as handed to or returned by a detector.
package com.oplus.aiunit.core;

import android.graphics.Bitmap;

public class FrameUnit {
    private Bitmap bitmap;
    private String name;
    private byte[] bytes;

    public FrameUnit(Bitmap bitmap, String name) {
        this.bitmap = bitmap;
        this.name = name;
    }

    public FrameUnit(int size) {
        this(null, "frame");
        bytes = new byte[size];
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public byte[] getBuffer() {
        return bytes;
    }

    public int getFrameSize() {
        if (bytes != null) {
            return bytes.length;
        }
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
