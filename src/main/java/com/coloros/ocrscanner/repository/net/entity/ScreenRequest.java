/*
 * Network request whose body is the bitmap bytes, sent together with source and target language
 * strings.
 */
package com.coloros.ocrscanner.repository.net.entity;

public class ScreenRequest extends BaseRequest {
    public byte[] mBitmapBytes;
    public String mSourceLanguage;
    public String mTargetLanguage;

    @Override
    public byte[] getBody() {
        // Returns the field itself, not a copy, so changes to the array show up in the body.
        return mBitmapBytes;
    }

}
