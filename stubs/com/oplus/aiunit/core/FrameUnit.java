// Stand-in for the on-device AI unit SDK's frame unit: one image (a bitmap, or raw bytes with
// their size and format) under its tag, as handed to or returned by a detector.
package com.oplus.aiunit.core;

import android.graphics.Bitmap;

public class FrameUnit {
    private Bitmap bitmap;
    private String tag;
    private byte[] data;
    private int width;
    private int height;
    private int imageFormat;
    private int flag;

    public FrameUnit(Bitmap bitmap, String tag) {
        this.bitmap = bitmap;
        this.tag = tag;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public FrameUnit(int size) {
        this(null, "frame");
        data = new byte[size];
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getName() {
        return tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getBuffer() {
        return data;
    }

    public int getFrameSize() {
        if (data != null) {
            return data.length;
        }
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
