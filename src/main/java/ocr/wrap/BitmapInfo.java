package ocr.wrap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The result of rectifying a region of a bitmap: the source, the rectified crop and the matrix
 * that maps source pixels into the crop (null when the source came back unchanged).
 */
public class BitmapInfo {
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private Matrix transformMatrix;

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    public Matrix getTransformMatrix() {
        return transformMatrix;
    }

    public void setTransformMatrix(Matrix transformMatrix) {
        this.transformMatrix = transformMatrix;
    }
}
