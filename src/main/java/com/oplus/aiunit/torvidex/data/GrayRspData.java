/*
 * A BaseRspData subclass that adds only constructors: an empty one, one taking all three fields,
 * and one copying another response.
 */
package com.oplus.aiunit.torvidex.data;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public final class GrayRspData extends BaseRspData {
    public GrayRspData() {
        super();
    }

    public GrayRspData(int code, String errorMsg, Bitmap bitmap) {
        super();
        setCode(code);
        setErrorMsg(errorMsg);
        setBitmap(bitmap);
    }

    /**
     * A null source gives code 0 and a null message and bitmap, the same as the empty constructor;
     * the bitmap is shared, not copied.
     */
    public GrayRspData(BaseRspData data) {
        super();
        setCode(data != null ? data.getCode() : 0);
        setErrorMsg(data != null ? data.getErrorMsg() : null);
        setBitmap(data != null ? data.getBitmap() : null);
    }
}
