/*
 * Each createChain call constructs a new ObjectDetectChain from the given Context and returns it
 * as Object.
 */
package com.oplus.scanengine.sdk.annotation;

import android.content.Context;

import com.oplus.scanengine.detector.ObjectDetectChain;

public final class ChainObjectDetector_Creator {

    public Object createChain(final Context context) {
        return new ObjectDetectChain(context);
    }
}
