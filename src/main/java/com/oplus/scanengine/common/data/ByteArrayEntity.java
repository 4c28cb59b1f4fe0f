package com.oplus.scanengine.common.data;

/**
 * A camera frame (NV21 bytes) with its size. Callers read it both as properties and through
 * getByteArray/getWidth/getHeight.
 */
public class ByteArrayEntity {
    private byte[] byteArray;
    private int width;
    private int height;

    public ByteArrayEntity(byte[] byteArray, int width, int height) {
        this.byteArray = byteArray;
        this.width = width;
        this.height = height;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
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

    @Override
    public String toString() {
        return "ByteArrayEntity(size=" + byteArray.length + ", width=" + width + ", height=" + height + ")";
    }
}
