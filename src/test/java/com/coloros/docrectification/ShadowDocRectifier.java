package com.coloros.docrectification;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the native DocRectification library, which is not on this host: the model
 * "loads", detection finds the whole picture as the page, and rectifying by four points is a plain
 * perspective crop of the quad (top-left, top-right, bottom-right, bottom-left) onto an upright
 * rectangle.
 * Applied to every Robolectric run on this host through {@code robolectric.properties}.
 */
@Implements(DocRectifier.class)
public class ShadowDocRectifier {

    @Implementation
    protected boolean initModel(String path, String docPath) {
        return true;
    }

    @Implementation
    protected boolean release() {
        return true;
    }

    @Implementation
    protected QuadBox docDetectAndRectifyJNI(Bitmap image, int topOnly) {
        int w = image.getWidth();
        int h = image.getHeight();
        return new QuadBox(new int[] {0, 0, w, 0, w, h, 0, h}, image.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Implementation
    protected Bitmap docRectifyByPointJNI(Bitmap image, int[] quad) {
        float width = Math.max(distance(quad, 0, 1), distance(quad, 3, 2));
        float height = Math.max(distance(quad, 0, 3), distance(quad, 1, 2));
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = quad[i];
        }
        float[] dst = {0, 0, w, 0, w, h, 0, h};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static float distance(int[] quad, int a, int b) {
        return (float) Math.hypot(quad[a * 2] - quad[b * 2], quad[a * 2 + 1] - quad[b * 2 + 1]);
    }
}
