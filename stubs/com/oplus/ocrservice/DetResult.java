// Stand-in for the older OCR service's subject detection result (the service app is not on this
// machine): the subject's class and box in the detector image's coordinates.
package com.oplus.ocrservice;

public class DetResult {
    private int mObjectCls = -1;
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    private int mImageWidth;
    private int mImageHeight;

    public DetResult(int objectCls, float left, float top, float right, float bottom, int imageWidth, int imageHeight) {
        mObjectCls = objectCls;
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public int getmObjectCls() {
        return mObjectCls;
    }

    public float getmLeft() {
        return mLeft;
    }

    public float getmTop() {
        return mTop;
    }

    public float getmRight() {
        return mRight;
    }

    public float getmBottom() {
        return mBottom;
    }

    public int getmImageWidth() {
        return mImageWidth;
    }

    public int getmImageHeight() {
        return mImageHeight;
    }
}
