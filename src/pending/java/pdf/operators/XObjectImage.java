/*
 * Fill-flagged operand describing an image XObject: size, colour space, colour key, a matrix, the
 * main image data and a second ImageData. Unlike InlineImage, the given matrix is always stored as
 * passed, while a separate default matrix is derived from the colour space and key with
 * Matrices.create. The constructor also expands the colour space and key into a ColorKey array
 * through KeyExpander.
 */
package pdf.operators;

import imaging.ColorKey;
import imaging.ColorSpace;
import imaging.ImageData;
import imaging.KeyExpander;
import imaging.Matrices;
import imaging.Matrix;

public class XObjectImage extends OperatorBase {
    private int width;
    private int height;
    private ColorSpace colorSpace;
    private ColorKey key;
    private Matrix matrix;
    private ImageData data;
    private ImageData extraData;
    private Matrix defaultValues;
    private ColorKey[] keys;

    /**
     * The order differs from InlineImage: both image data arguments come before the matrix.
     */
    public XObjectImage(int width, int height, ColorSpace colorSpace, ColorKey key,
                        ImageData data, ImageData edata, Matrix matrix) {
        super(true, null);
        this.width = width;
        this.height = height;
        this.colorSpace = colorSpace;
        this.key = key;
        this.matrix = matrix;
        this.data = data;
        this.extraData = edata;
        defaultValues = Matrices.create(colorSpace, key);
        keys = new KeyExpander(colorSpace, key).expand();
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }

    public ColorKey getKey() {
        return key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageData getData() {
        return data;
    }

    public ImageData getExtraData() {
        return extraData;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
