/*
 * Fill-flagged named operand describing an inline image: size, colour space, colour key, matrix
 * and image data. The shorter constructor derives the matrix from the colour space and key through
 * Matrices.create and delegates to the full constructor. The full constructor stores its arguments
 * as given and also expands the colour space and key into a ColorKey array through KeyExpander.
 */
package pdf.operators;

import imaging.ColorKey;
import imaging.ColorSpace;
import imaging.ImageData;
import imaging.KeyExpander;
import imaging.Matrices;
import imaging.Matrix;

public class InlineImage extends NamedOperand {

    private int width;
    private int height;
    private ColorSpace colorSpace;
    private ColorKey key;
    private Matrix matrix;
    private ImageData data;
    private ColorKey[] keys;

    public InlineImage(int width, int height, ColorSpace colorSpace,
                       ColorKey key, ImageData data, String name) {
        this(width, height, colorSpace, key, Matrices.create(colorSpace, key), data, name);
    }

    public InlineImage(int width, int height, ColorSpace colorSpace, ColorKey key,
                       Matrix matrix, ImageData data, String name) {
        super(true, name);
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
        this.key = key;
        this.matrix = matrix;
        this.data = data;
        keys = new KeyExpander(colorSpace, key).expand();
    }
    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    public ColorKey getKey() {
        return key;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public ImageData getData() {
        return data;
    }
}
