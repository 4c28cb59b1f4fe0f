/*
 * Mutable response holder with an integer code, an error message and a Bitmap, which GrayRspData
 * and TorviDexRspData build on. Fields left unset read as 0 or null.
 */
package com.oplus.aiunit.torvidex.data;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public class BaseRspData {
    private int code;
    private String errorMsg;
    private Bitmap bitmap;

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int value) {
        this.code = value;
    }

    public final String getErrorMsg() {
        return this.errorMsg;
    }

    public final void setErrorMsg(String value) {
        this.errorMsg = value;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Only the reference is kept, so this holder and the caller share the same Bitmap object.
     */
    public final void setBitmap(Bitmap value) {
        this.bitmap = value;
    }
}
