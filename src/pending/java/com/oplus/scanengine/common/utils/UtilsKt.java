/*
 * Recycles a bitmap, catching any throwable so none reaches the caller, and logs at debug level
 * under tag scanEngine when the throwable taken from the Result is non-null.
 */
package com.oplus.scanengine.common.utils;

import android.graphics.Bitmap;
import android.util.Log;

import util.unsigned.EmptyValue;

import kotlin.Result;
import kotlin.ResultKt;

public final class UtilsKt {
    public static final void recycleBitmap(Bitmap $this$recycleBitmap) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Bitmap bitmap = $this$recycleBitmap;
            // A null or already recycled bitmap is left alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            result = Result.b(EmptyValue.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.b(ResultKt.createFailure(th));
        }
        Throwable error = Result.d(result);
        if (error != null) {
            Log.d("scanEngine", "recycle bitmap error:" + error);
        }
    }
}
