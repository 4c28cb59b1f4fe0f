/*
 * Plain holder for one upload: image bytes, their scale, the language pair and render and retry
 * flags, all public with no checks.
 */
package com.coloros.ocrscanner.translator.os11screen.data;

public class ScreenDataWrapper {
    //上传图片的字节数据
    public byte[] mUploadBytes;

    //上传图片的缩放比例
    public float mScale;

    //原始语种
    public String mSourceLanguage;

    //目标语种
    public String mTargetLanguage;

    //是否进行渲染
    public boolean mIsRender;
    
    //是否为重试
    public boolean mIsRetry;
}
