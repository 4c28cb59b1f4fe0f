/*
 * Non-fill operand holding an image's width and height and a Matrix built from the given one,
 * passing a null colour state to OperatorBase.
 */
package pdf.operators;

import imaging.Matrix;

public class SimpleImage extends OperatorBase {

    private int width;
    private int height;
    private Matrix matrix;

    public SimpleImage(int width, int height, Matrix matrix) {
        super(false, null);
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
