/*
 * Each createChain call builds a new ParserChain from the given Context, returned as Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.parser.ParserChain;

public final class ChainParser_Creator {

    public Object createChain(final Context context) {
        return new ParserChain(context);
    }
}
