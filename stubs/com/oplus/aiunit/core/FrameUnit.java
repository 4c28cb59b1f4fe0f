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

    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /** Whether the frame's memory is freed after the request (each frame made here is). */
    public boolean isAutoClean() {
        return true;
    }

    /** The frame as a bitmap: the one it holds, or its raw RGBA/RGB/gray bytes at its size. */
    public Bitmap createBitmap() {
        if (bitmap != null || data == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int ch = channel > 0 ? channel : Math.max(1, data.length / (width * height));
        if ((long) width * height * ch > data.length) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * ch;
            int r = data[o] & 0xff;
            int g = ch >= 3 ? data[o + 1] & 0xff : r;
            int b = ch >= 3 ? data[o + 2] & 0xff : r;
            int a = ch == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
