// Stand-in for the older OCR service's salient-region result (the service app is not on this
// machine): the region in the detector image's coordinates.
package com.oplus.ocrservice;

import android.graphics.RectF;

public class PaddleResult {
    public RectF mResultRectF = new RectF();
    public int mImageWidth;
    public int mImageHeight;

    public PaddleResult(RectF resultRectF, int imageWidth, int imageHeight) {
        mResultRectF = resultRectF;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }
}
