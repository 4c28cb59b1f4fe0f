/*
 * Each createChain call builds a new DecoderChain from the given Context, returned typed only as
 * Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.decoder.DecoderChain;

public final class ChainDecoder_Creator {

    public Object createChain(final Context context) {
        return new DecoderChain(context);
    }
}
