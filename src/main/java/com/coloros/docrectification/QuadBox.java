/*
 * Pairs four corner coordinates with the rectified bitmap returned by native detect-and-rectify
 * calls.
 */
package com.coloros.docrectification;

import android.graphics.Bitmap;

public class QuadBox {
    public int[] points;
    public Bitmap bitmap;

    public QuadBox(int[] points, Bitmap bitmap) {
        this.points = points;
        this.bitmap = bitmap;
    }
}
