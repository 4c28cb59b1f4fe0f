/*
 * Draws a 3x3 grid over its own area: two vertical lines at one and two thirds of the width, and
 * two horizontal lines at one and two thirds of the height. All constructors chain into the styled
 * one. It reads the line color and stroke width once into a single Paint, which every onDraw
 * reuses.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.coloros.ocrscanner.R;

public class GridLineView extends View {

    public static final String TAG = "GridLineView";

    private static final float DEFAULT_STROKE_WIDTH = 2F;
    private static final float GRID_DIVISIONS = 3F;

    private int gridRows;
    private int gridColumns;
    private Paint gridPaint;
    private int controlHeight;
    private Point lastPoint = new Point();

    public GridLineView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        float gridWidth = width;
        // X position of the first vertical line. For a 1080-pixel-wide view the two vertical lines
        // fall at 360 and 720.
        float widthOne = gridWidth / GRID_DIVISIONS;
        float gridHeight = height;
        // Despite its name this is a y position: one third of the height. A 1920-pixel-tall view
        // gets horizontal lines at 640 and 1280.
        float columnOneWidth = gridHeight / GRID_DIVISIONS;

        // Draw the rows and columns that split the view into a 3x3 grid.
        canvas.drawLine(0, columnOneWidth, gridWidth, columnOneWidth, this.gridPaint);
        canvas.drawLine(widthOne, 0, widthOne, gridHeight, this.gridPaint);
        float columnTwoWidth = columnOneWidth * 2;
        canvas.drawLine(0, columnTwoWidth, gridWidth, columnTwoWidth, this.gridPaint);
        float widthTwo = widthOne * 2;
        canvas.drawLine(widthTwo, 0, widthTwo, gridHeight, this.gridPaint);
    }

    public GridLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLineView);
        // Attributes are read by position in the styleable array. Index 1 gives the stroke width
        // in pixels, or 0 when absent. Index 0 gives the color, or white when absent.
        float gridPaintStrokeWidth = a.getDimension(1, 0F);
        int gridPaintStrokeColor = a.getColor(0, Color.WHITE);
        // Releases the TypedArray once both values are copied out; it must not be read after this.
        a.recycle();

        controlHeight = getResources().getDimensionPixelSize(R.dimen.camera_control_height);
        gridPaint = new Paint();
        gridPaint.setColor(gridPaintStrokeColor);
        gridPaint.setStrokeWidth(gridPaintStrokeWidth);
        gridPaint.setStyle(Paint.Style.FILL);
    }
}
