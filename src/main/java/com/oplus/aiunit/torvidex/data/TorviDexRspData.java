/*
 * A BaseRspData subclass whose constructors leave fields at their defaults, set all three fields
 * directly, or copy them from another response.
 */
package com.oplus.aiunit.torvidex.data;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public final class TorviDexRspData extends BaseRspData {
    public TorviDexRspData() {
        super();
    }

    public TorviDexRspData(int code, String errorMsg, Bitmap bitmap) {
        super();
        setCode(code);
        setErrorMsg(errorMsg);
        setBitmap(bitmap);
    }

    /**
     * With null data the result matches the empty constructor (code 0, null message and bitmap);
     * otherwise the source's Bitmap object is shared.
     */
    public TorviDexRspData(BaseRspData data) {
        super();
        setCode(data != null ? data.getCode() : 0);
        setErrorMsg(data != null ? data.getErrorMsg() : null);
        setBitmap(data != null ? data.getBitmap() : null);
    }
}
