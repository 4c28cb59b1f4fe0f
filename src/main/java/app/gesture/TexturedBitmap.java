package app.gesture;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** Bitmap paired with a bounding rectangle and normalized texture coordinates. */
public class TexturedBitmap {

    private float[] coords = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    public RectF bounds;
    public Bitmap bitmap;

    /**
     * A null array keeps the full-texture default. A non-null array is stored, not copied, so
     * clamping also changes the caller's array.
     */
    public TexturedBitmap(float[] coordinates, RectF bounds, Bitmap bitmap) {
        if (coordinates != null) {
            this.coords = coordinates;
        }
        this.bounds = bounds;
        this.bitmap = bitmap;
    }

    private float forceRange(float n) {
        if (n < 0f) return 0f;
        return Math.min(n, 1f);
    }

    /** Clamps every coordinate pair into [0, 1] in place and returns the array. */
    public float[] getClampedCoords() {
        // With an odd length the last element is left unclamped; length 9 gives 4 pairs and skips
        // index 8.
        int tl = coords.length / 2;

        for (int i = 0; i < tl; i++) {
            coords[i * 2] = forceRange(coords[i * 2]);
            coords[i * 2 + 1] = forceRange(coords[i * 2 + 1]);
        }

        return coords;
    }
}
