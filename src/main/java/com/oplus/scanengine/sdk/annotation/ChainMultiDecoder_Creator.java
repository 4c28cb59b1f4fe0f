/*
 * Each createChain call returns a fresh MultiDecoderChain built from the given Context, typed as
 * Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.decoder.MultiDecoderChain;

public final class ChainMultiDecoder_Creator {

    public Object createChain(final Context context) {
        return new MultiDecoderChain(context);
    }
}
