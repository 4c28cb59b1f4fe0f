/*
 * Named, non-fill operand holding an image's width and height and a Matrix built from the given
 * one; getMatrix returns that stored instance.
 */
package pdf.operators;

import imaging.Matrix;

public class ImageMatrix extends NamedOperand {
    private int width;
    private int height;
    private Matrix matrix;
    public ImageMatrix(int width, int height, Matrix matrix, String name) {
        super(false, name);
        this.width = width;
        this.height = height;
        this.matrix = new Matrix(matrix);
    }
    public Matrix getMatrix() {
        return matrix;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
