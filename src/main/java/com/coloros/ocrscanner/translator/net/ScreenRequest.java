/*
 * Holds a screen image and its language pair for a BaseRequest.
 */
package com.coloros.ocrscanner.translator.net;

import com.oplus.scanner.screentrans.net.BaseRequest;

public class ScreenRequest extends BaseRequest {

    // bitmap字节数组
    public byte[] mBitmapBytes;

    // 原语种
    public String mSourceLanguage;
    // 目标语种
    public String mTargetLanguage;

    @Override
    public byte[] getBody() {
        // Returns the field itself rather than a copy, and the language fields stay out of the
        // body.
        return mBitmapBytes;
    }
}
