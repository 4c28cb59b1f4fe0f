/*
 * Plain mutable holder bundling a screen bitmap, its upload bytes, a scale, retry and render
 * flags, and a language pair.
 */
package com.coloros.ocrscanner.translator.screen.data;

import android.graphics.Bitmap;

public class ScreenDataWrapper {

    public Bitmap mOriginBitmap;
    public byte[] mUploadBytes;
    public boolean mIsRetry;
    public boolean mIsRender;
    public float mScale;
    public String mSourceLanguage;
    public String mTargetLanguage;

}
