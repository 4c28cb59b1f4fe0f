/*
 * Each createChain call constructs a new ZoomChain from the given Context and returns it as
 * Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.detector.ZoomChain;

public final class ChainScaler_Creator {

    public Object createChain(final Context context) {
        return new ZoomChain(context);
    }
}
