/*
 * Wraps a TorviDexRequest in the BaseExpendRequestData base and adds a Bitmap that stays null
 * until setBitmap is called.
 */
package com.oplus.aiunit.torvidex.request;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.oplus.aiunit.aikit.base.data.BaseExpendRequestData;
import com.oplus.rensalia.torvidex.request.TorviDexRequest;

@Keep
public final class TorviDexExpandRequest extends BaseExpendRequestData<TorviDexRequest> {
    private Bitmap bitmap;

    /**
     * The constructor only hands the request to the base class, so the bitmap has to be set in a
     * separate step.
     */
    public TorviDexExpandRequest(TorviDexRequest request) {
        super(request);
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap value) {
        this.bitmap = value;
    }
}
