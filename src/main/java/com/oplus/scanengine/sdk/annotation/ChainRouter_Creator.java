/*
 * Each createChain call returns a new RouterChain built from the given Context, typed as Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.router.RouterChain;

public final class ChainRouter_Creator {

    public Object createChain(final Context context) {
        return new RouterChain(context);
    }

}
