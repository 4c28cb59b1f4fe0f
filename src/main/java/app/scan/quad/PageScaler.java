/*
 * Scales a page size and points by one uniform factor, keeping a copy of the original size.
 */
package app.scan.quad;

import android.util.Size;

public class PageScaler {
    public Size originalSize;
    public Size scaledSize;
    public double scaleX;
    public double scaleY;
    
    public PageScaler(Size size, double scaleFactor) {
        originalSize = copySize(size);
        // Scaled dimensions are truncated toward zero: 1001 × 0.5 gives 500.
        scaledSize = new Size(
            (int) (size.getWidth() * scaleFactor),
            (int) (size.getHeight() * scaleFactor)
        );
        scaleX = scaleFactor;
        scaleY = scaleFactor;
    }
    
    public static Size copySize(Size size) {
        return new Size(size.getWidth(), size.getHeight());
    }
    public Size getScaledSize(){
        return  scaledSize;
    }

    /**
     * Points use the same factor as the size but are not truncated.
     */
    public double[] scalePoint(double x, double y) {
        return new double[]{x * scaleX, y * scaleY};
    }
}
