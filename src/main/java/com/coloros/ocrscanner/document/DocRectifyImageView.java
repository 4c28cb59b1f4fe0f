/*
 * Shows a document photo scaled to fit the view and lets the user drag a four-sided crop outline
 * over it, then hands the chosen corners to the scan engine's rectifier. setTempPicBean must come
 * first: it stores the model and reads the file's upright size. loadImage, run once the view has
 * its size, decodes and scales the image and places the handles from the model's corners. Touches
 * drag one of eight handles, and onDraw paints the image, grid, dimmed surround, handles and a
 * zoomed magnifier. rotateImage turns the image a quarter turn and carries the corners along.
 * startRectify runs the rectifier off the main thread and reports through ActivityCallback.
 */
package com.coloros.ocrscanner.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.oplus.scanner.common.utils.BitmapUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.ScanFileStore;
import com.coloros.ocrscanner.view.BaseImageView;

import scanengine.ScanEngine;

import java.io.File;
import java.util.Arrays;

/**
 * Three coordinate spaces meet here: view pixels, where cornerPoints live; display bitmap pixels,
 * offset from view pixels by imageAreaX and imageAreaY; and original file pixels in the current
 * rotation, reached by multiplying display pixels by scaleX and scaleY.
 */
public class DocRectifyImageView extends BaseImageView {
    private static final String TAG = "RectifyImageView";

    /**
     * These three name patterns are filled with System.currentTimeMillis() in RectifyTask to build
     * temporary output paths in the engine's file store.
     */
    private static final String ORIGIN_NAME_FORMAT = "scan_cut_origin_%s.jpg";

    private static final String CUT_TEMP_NAME_FORMAT = "scan_cut_temp_%s.jpg";

    private static final String DO_TEMP_NAME_FORMAT = "scan_do_temp_%s.jpg";

    /**
     * Size limits passed to the decoder in loadImage, so the working bitmap stays near this size
     * however large the file is.
     */
    private static final int TARGET_WIDTH = 1080;

    private static final int TARGET_HEIGHT = 1620;

    /**
     * Each rotateImage call adds this step, so rotationAngle runs -90, -180, -270, -360 and so on;
     * only its remainder modulo 180 or 360 is ever tested.
     */
    private static final int ROTATE_STEP = -90;

    private static final int HALF_TURN_DEGREES = 180;

    private static final int FULL_TURN_DEGREES = 360;

    /**
     * The displayed image may take up at most 90% of the view in each direction, leaving a margin
     * for handles near the edges.
     */
    private static final float CANVAS_FIT_RATIO = 0.9f;

    private static final float DOUBLE_FACTOR = 2f;

    private static final int SIDE_SEGMENTS = 4;

    private static final float MIDPOINT_DIVISOR = 2f;

    private static final float UNIT_SCALE = 1.0f;

    /**
     * Alpha of the black layer that dims the image outside the crop outline; inside the outline
     * the layer is cut away again.
     */
    private static final int MASK_ALPHA = 80;

    private static final int OPAQUE_ALPHA = 255;

    private static final int ORIGIN_VALUE = 0;

    /**
     * The magnifier is a 200 by 200 oval drawn at the view's top-left, so 100 is both its centre
     * and where the aiming mark is centred.
     */
    private static final float MAGNIFIER_CENTER = 100f;

    private static final int MAGNIFIER_SIZE = 200;

    /**
     * As setInitialPoints places them, index 0 starts at the image's top-left, 1 at bottom-left, 2
     * at bottom-right and 3 at top-right; clipPath joins them in that order.
     */
    private static final int CORNER_TOP_LEFT_INDEX = 0;

    private static final int CORNER_TOP_RIGHT_INDEX = 1;

    private static final int CORNER_BOTTOM_RIGHT_INDEX = 2;

    private static final int CORNER_BOTTOM_LEFT_INDEX = 3;

    /**
     * Index 4 (reached as CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX) is kept at the midpoint of points
     * 0 and 3, index 5 (CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX) at the midpoint of 1 and 2, index
     * 6 between 0 and 1, and index 7 between 3 and 2.
     */
    private static final int MID_TOP_INDEX = 4;

    private static final int MID_BOTTOM_INDEX = 5;

    private static final int MID_LEFT_INDEX = 6;

    private static final int MID_RIGHT_INDEX = 7;

    private static final int PAIR_SIZE = 2;

    private static final double SQUARE_EXPONENT = 2;

    /**
     * Four corners plus four edge midpoints; the same count sizes both point arrays and the eight
     * floats of a corner array.
     */
    private static final int CORNER_POINT_COUNT = 8;

    /**
     * Kept so onDetachedFromWindow can cancel a rectify still running.
     */
    private RectifyTask rectifyTask;

    /**
     * Supplies the source path and the saved corners; on a successful rectify its corners, path,
     * label and text are overwritten.
     */
    private DocumentPicModel picModel;

    private ActivityCallback callback;

    /**
     * Stays true until loadImage has built the display bitmap and handles; while true, touches are
     * swallowed without effect.
     */
    private boolean needsInit = true;

    /**
     * 触摸点的坐标
     */
    private PointF touchPoint = new PointF();

    /**
     * 开始拖动时被拖动点的坐标
     */
    private PointF dragOffset = new PointF();

    /**
     * 可拖动的点 0 上左，1 下左，2 下右，3 上右，
     * [4 上中，5 下中，6 左中，7 右中，]
     */
    private PointF[] cornerPoints = new PointF[CORNER_POINT_COUNT];

    /**
     * 触摸前初始点位
     */
    private PointF[] initialCornerPoints = new PointF[CORNER_POINT_COUNT];

    /**
     * 点索引
     */
    private int movingPointIndex = -1;

    private ShapeDrawable magnifierDrawable;

    /**
     * Working copy decoded from the model's path; rotateImage swaps it for a rotated copy, and
     * displayBitmap is its scaled version that is actually drawn.
     */
    private Bitmap sourceBitmap = null;

    private Bitmap displayBitmap = null;

    /**
     * Cross-hair image drawn over the magnifier's centre; decoded lazily in initMagnifier.
     */
    private Bitmap aimingPointBitmap = null;

    /**
     * 放大镜显示标志位
     */
    private boolean magnifierVisible = false;

    /**
     * Width and height of the file as it appears upright, with EXIF quarter turns already swapped
     * in setTempPicBean; with scaleX and scaleY they map display pixels back to file pixels.
     */
    private int originalWidth;

    private int originalHeight;

    /**
     * 当前图片的缩放比例
     */
    private float imageScale;

    /**
     * 缩放比例
     */
    private float scaleX = UNIT_SCALE;

    /**
     * scaleX and scaleY are file pixels per display pixel along each axis, recomputed in
     * scaleDisplayImage after every load or rotation.
     */
    private float scaleY = UNIT_SCALE;

    /**
     * Closed outline through points 0, 1, 2, 3, rebuilt before each use; used for the white
     * border, the mask cut-out and the convexity test.
     */
    private Path clipPath = new Path();

    /**
     * Holds only the uniform imageScale used to shrink sourceBitmap into displayBitmap.
     */
    private Matrix scaleMatrix = new Matrix();

    /**
     * Shifts the magnifier's shader so the touched point lands at the oval's centre.
     */
    private Matrix magnifierMatrix = new Matrix();

    private Paint strokePaint = new Paint();

    private Paint maskPaint = new Paint();

    private Paint pointPaint = new Paint();

    /**
     * DST_OUT removes the destination wherever the source is drawn, which is how drawMask punches
     * the outline's interior out of the dim layer.
     */
    private Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * imageAreaX and imageAreaY are the view position of the display bitmap's top-left corner,
     * which centres the bitmap in the view.
     */
    private float imageAreaX;

    private float imageAreaY;

    /**
     * Handle radius, read from a dimension resource.
     */
    private float pointRadius;

    /**
     * Sum of all quarter turns applied by rotateImage; RectifyTask compares it with 0 modulo 360
     * to decide whether a rotated copy of the source must be written.
     */
    private int rotationAngle = ORIGIN_VALUE;

    public DocRectifyImageView(Context context) {
        this(context, null);
    }

    public DocRectifyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Prepares the three paints once: an anti-aliased stroke for outline and grid, a black fill
     * for the mask, and a white fill for the handles.
     */
    public DocRectifyImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setStyle(Paint.Style.FILL);

        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(Color.WHITE);

        pointRadius = context.getResources().getDimension(R.dimen.rectify_circle_point_size);
    }

    /**
     * 获取缩放矩阵
     *
     * @param isFromInit 是否是初始化
     */
    private void scaleDisplayImage(boolean isFromInit) {
        // Scales sourceBitmap by imageScale into a new displayBitmap, and then derives scaleX and
        // scaleY from that bitmap's real size instead of from imageScale, so rounding in
        // createBitmap does not skew the mapping back to file pixels.
        scaleMatrix.reset();
        scaleMatrix.postScale(imageScale, imageScale);
        sourceBitmap.setHasAlpha(true);
        displayBitmap = Bitmap.createBitmap(sourceBitmap, ORIGIN_VALUE, ORIGIN_VALUE,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), scaleMatrix, true);

        // 处理旋转情况，更新缩放坐标轴
        if (Math.abs(rotationAngle) % HALF_TURN_DEGREES == 0) {
            scaleX = (float) originalWidth / displayBitmap.getWidth();
            scaleY = (float) originalHeight / displayBitmap.getHeight();
        } else {
            scaleX = (float) originalHeight / displayBitmap.getWidth();
            scaleY = (float) originalWidth / displayBitmap.getHeight();
        }
        int displayWidth = displayBitmap.getWidth();
        int displayHeight = displayBitmap.getHeight();
        // Only the first load and rotations re-centre the image; later callers keep the current
        // offsets.
        if (isFromInit) {
            imageAreaX = (width - displayWidth) / DOUBLE_FACTOR;
            imageAreaY = (height - displayHeight) / DOUBLE_FACTOR;
            if (LogUtils.isEnabled()) {
                LogUtils.debug(TAG,
                        "onImageChanged" + " mImageAreaX=" + imageAreaX + ",mImageAreaY="
                                + imageAreaY);
            }
        }

        // Fills any empty slot so later code can write into the points in place; setInitialPoints
        // then replaces the first eight entries with fresh objects.
        for (int i = 0; i < cornerPoints.length; i++) {
            if (cornerPoints[i] == null) {
                cornerPoints[i] = new PointF();
            }
            if (initialCornerPoints[i] == null) {
                initialCornerPoints[i] = new PointF();
            }
        }
    }

    /**
     * 叉积，符号表示点 (x, y) 位于直线 p1p2 的哪一侧
     */
    private long sideOfLine(Point p1, Point p2, int x, int y) {
        // Cross product of p1->p2 with p1->(x, y): positive on one side, negative on the other,
        // zero when collinear; the long casts keep the products from overflowing int for
        // coordinates in the tens of thousands.
        return (long) ((x - (long) p1.x) * ((long) p2.y - p1.y))
                - (long) ((y - (long) p1.y) * ((long) p2.x - p1.x));
    }

    /**
     * 更新剪切路径
     */
    private void updateClipPath() {
        // Only the four corners define the path; the midpoints are not part of it.
        clipPath.reset();
        clipPath.moveTo(cornerPoints[CORNER_TOP_LEFT_INDEX].x,
                cornerPoints[CORNER_TOP_LEFT_INDEX].y);
        clipPath.lineTo(cornerPoints[CORNER_TOP_RIGHT_INDEX].x,
                cornerPoints[CORNER_TOP_RIGHT_INDEX].y);
        clipPath.lineTo(cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x,
                cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y);
        clipPath.lineTo(cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x,
                cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y);
        clipPath.close();
    }

    /**
     * 将传入角点坐标设置到画布
     *
     * @param corners 8 个坐标值
     */
    private void setCornerPoints(float[] corners) {
        // Turns each pair of file-pixel coordinates into view pixels by dividing by the scale and
        // adding the image offset; with scaleX 2.0 and imageAreaX 54, file x 300 lands at view x
        // 204.
        for (int i = 0; i < corners.length / PAIR_SIZE; i++) {
            PointF corner = cornerPoints[i];
            corner.x = imageAreaX + corners[PAIR_SIZE * i] / scaleX;
            corner.y = imageAreaY + corners[PAIR_SIZE * i + 1] / scaleY;
        }
        // Midpoints are always derived from the corners and never read from the array passed in.
        cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].x =
                (cornerPoints[CORNER_TOP_LEFT_INDEX].x + cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x)
                        / MIDPOINT_DIVISOR;
        cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].y =
                (cornerPoints[CORNER_TOP_LEFT_INDEX].y + cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y)
                        / MIDPOINT_DIVISOR;
        cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].x =
                (cornerPoints[CORNER_TOP_RIGHT_INDEX].x + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x)
                        / MIDPOINT_DIVISOR;
        cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].y =
                (cornerPoints[CORNER_TOP_RIGHT_INDEX].y + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y)
                        / MIDPOINT_DIVISOR;
        cornerPoints[MID_LEFT_INDEX].x =
                (cornerPoints[CORNER_TOP_LEFT_INDEX].x + cornerPoints[CORNER_TOP_RIGHT_INDEX].x)
                        / MIDPOINT_DIVISOR;
        cornerPoints[MID_LEFT_INDEX].y =
                (cornerPoints[CORNER_TOP_LEFT_INDEX].y + cornerPoints[CORNER_TOP_RIGHT_INDEX].y)
                        / MIDPOINT_DIVISOR;
        cornerPoints[MID_RIGHT_INDEX].x =
                (cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x
                        + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x) / MIDPOINT_DIVISOR;
        cornerPoints[MID_RIGHT_INDEX].y =
                (cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y
                        + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y) / MIDPOINT_DIVISOR;
    }

    /**
     * 转换为原始图片坐标系坐标
     */
    private float[] toImageCoordinates(PointF... pointFs) {
        // Takes the eight view points but converts only the first four, the corners, into eight
        // file-pixel floats in order x0, y0, x1, y1 and so on.
        float[] corners = new float[SIDE_SEGMENTS * PAIR_SIZE];
        final int IDX_COUNT = pointFs.length / PAIR_SIZE;
        PointF[] tempVertices = new PointF[IDX_COUNT];
        // Before converting, the corners are reordered when their layout looks turned: point 0
        // right of and below point 2 swaps opposite corners; point 1 right of point 3 maps 3, 2,
        // 1, 0 into slots 0 to 3; point 0 below point 1 maps 1, 0, 3, 2; otherwise the order is
        // kept. The layout placed by setInitialPoints falls through to the last case.
        if (pointFs[CORNER_TOP_LEFT_INDEX].x > pointFs[CORNER_BOTTOM_RIGHT_INDEX].x
                && pointFs[CORNER_TOP_LEFT_INDEX].y > pointFs[CORNER_BOTTOM_RIGHT_INDEX].y) {
            tempVertices[CORNER_TOP_LEFT_INDEX] = pointFs[CORNER_BOTTOM_RIGHT_INDEX];
            tempVertices[CORNER_TOP_RIGHT_INDEX] = pointFs[CORNER_BOTTOM_LEFT_INDEX];
            tempVertices[CORNER_BOTTOM_RIGHT_INDEX] = pointFs[CORNER_TOP_LEFT_INDEX];
            tempVertices[CORNER_BOTTOM_LEFT_INDEX] = pointFs[CORNER_TOP_RIGHT_INDEX];
        } else if (pointFs[CORNER_TOP_RIGHT_INDEX].x > pointFs[CORNER_BOTTOM_LEFT_INDEX].x) {
            tempVertices[CORNER_TOP_LEFT_INDEX] = pointFs[CORNER_BOTTOM_LEFT_INDEX];
            tempVertices[CORNER_TOP_RIGHT_INDEX] = pointFs[CORNER_BOTTOM_RIGHT_INDEX];
            tempVertices[CORNER_BOTTOM_RIGHT_INDEX] = pointFs[CORNER_TOP_RIGHT_INDEX];
            tempVertices[CORNER_BOTTOM_LEFT_INDEX] = pointFs[CORNER_TOP_LEFT_INDEX];
        } else if (pointFs[CORNER_TOP_LEFT_INDEX].y > pointFs[CORNER_TOP_RIGHT_INDEX].y) {
            tempVertices[CORNER_TOP_LEFT_INDEX] = pointFs[CORNER_TOP_RIGHT_INDEX];
            tempVertices[CORNER_TOP_RIGHT_INDEX] = pointFs[CORNER_TOP_LEFT_INDEX];
            tempVertices[CORNER_BOTTOM_RIGHT_INDEX] = pointFs[CORNER_BOTTOM_LEFT_INDEX];
            tempVertices[CORNER_BOTTOM_LEFT_INDEX] = pointFs[CORNER_BOTTOM_RIGHT_INDEX];
        } else {
            tempVertices[CORNER_TOP_LEFT_INDEX] = pointFs[CORNER_TOP_LEFT_INDEX];
            tempVertices[CORNER_TOP_RIGHT_INDEX] = pointFs[CORNER_TOP_RIGHT_INDEX];
            tempVertices[CORNER_BOTTOM_RIGHT_INDEX] = pointFs[CORNER_BOTTOM_RIGHT_INDEX];
            tempVertices[CORNER_BOTTOM_LEFT_INDEX] = pointFs[CORNER_BOTTOM_LEFT_INDEX];
        }

        LogUtils.debug(TAG, "pointFs: " + Arrays.toString(pointFs)
                + "tempVertices: " + Arrays.toString(tempVertices));

        // Undoes setCornerPoints: view x 204 with imageAreaX 54 and scaleX 2.0 gives file x (204 -
        // 54) * 2 = 300.
        for (int i = 0; i < IDX_COUNT; i++) {
            if (pointFs[i] != null) {
                corners[PAIR_SIZE * i] = (tempVertices[i].x - imageAreaX) * scaleX;
                corners[PAIR_SIZE * i + 1] = (tempVertices[i].y - imageAreaY) * scaleY;
            }
        }
        return corners;
    }

    /**
     * 计算视图需要进行缩放的比例
     */
    private float computeFitScale(int widthScale, int heightScale) {
        // Shrinks only when a side is wider than 90% of the view; for a 1080 by 1920 view and a
        // 1080 by 1620 bitmap, width gives 972 / 1080 = 0.9, height stays 1.0, and the smaller 0.9
        // is returned so the whole image fits.
        float horizontalScale = widthScale > (width * CANVAS_FIT_RATIO)
                ? (width * CANVAS_FIT_RATIO) / widthScale : 1.0f;
        float verticalScale = heightScale > (height * CANVAS_FIT_RATIO)
                ? (height * CANVAS_FIT_RATIO) / heightScale : 1.0f;
        return Math.min(horizontalScale, verticalScale);
    }

    private static float distance(PointF pointA, PointF pointB) {
        return (float) Math.sqrt(
                Math.pow(pointB.x - pointA.x, SQUARE_EXPONENT) + Math
                        .pow(pointB.y - pointA.y, SQUARE_EXPONENT));
    }

    /**
     * 触控时开始拖动
     *
     * @param motionEvent touch 事件
     */
    private void startDragging(MotionEvent motionEvent) {
        // The nearest of all eight handles is chosen, however far away the touch is, so any press
        // on the view selects some handle.
        touchPoint.x = motionEvent.getX();
        touchPoint.y = motionEvent.getY();
        float distance;
        float minDistance = Float.MAX_VALUE;
        movingPointIndex = CORNER_TOP_LEFT_INDEX;
        for (int i = 0; i < cornerPoints.length; i++) {
            distance = distance(cornerPoints[i], touchPoint);
            if (distance < minDistance) {
                movingPointIndex = i;
                minDistance = distance;
            }

            // Snapshots every point at press time; edge drags later add their offset to these
            // copies rather than to the live values, so the offset does not build up across move
            // events.
            initialCornerPoints[i].x = cornerPoints[i].x;
            initialCornerPoints[i].y = cornerPoints[i].y;
        }

        // Remembers where the chosen handle started so moves are applied relative to the finger,
        // not snapping the handle under it.
        dragOffset.x = cornerPoints[movingPointIndex].x;
        dragOffset.y = cornerPoints[movingPointIndex].y;
        if (LogUtils.isEnabled()) {
            LogUtils.debug(TAG,
                    "initDraggingPoint mDraggingPoint is " + dragOffset + ",mMovingPointIndex is "
                            + movingPointIndex);
        }
    }

    /**
     * 初始化放大镜
     */
    private void initMagnifier() {
        // Builds the magnifier from the current displayBitmap, so it must be rebuilt whenever that
        // bitmap changes.
        aimingPointBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.aiming_point);
        // Doubling the bitmap gives the magnifier a 2x zoom; updateMagnifier's factor of two must
        // stay in step with this.
        Bitmap largeDisplayBitmap = Bitmap
                .createScaledBitmap(displayBitmap, displayBitmap.getWidth() * 2,
                        displayBitmap.getHeight() * 2, true);
        BitmapShader magnifier = new BitmapShader(largeDisplayBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        magnifierDrawable = new ShapeDrawable(new OvalShape());
        magnifierDrawable.getPaint().setShader(magnifier);
        // Fixed at the view's top-left, not at the finger.
        magnifierDrawable.setBounds(ORIGIN_VALUE, ORIGIN_VALUE, MAGNIFIER_SIZE, MAGNIFIER_SIZE);
    }

    /**
     * Recentres the image, then places the corners on the display bitmap's edges and the midpoints
     * halfway along them, as a fallback layout.
     */
    private void setInitialPoints(float[] corners) {
        int displayWidth = displayBitmap.getWidth();
        int displayHeight = displayBitmap.getHeight();
        imageAreaX = (width - displayWidth) / DOUBLE_FACTOR;
        imageAreaY = (height - displayHeight) / DOUBLE_FACTOR;
        cornerPoints[CORNER_TOP_LEFT_INDEX] = new PointF(imageAreaX, imageAreaY);
        cornerPoints[CORNER_TOP_RIGHT_INDEX] = new PointF(imageAreaX, imageAreaY + displayHeight);
        cornerPoints[CORNER_BOTTOM_RIGHT_INDEX] =
                new PointF(imageAreaX + displayWidth, imageAreaY + displayHeight);
        cornerPoints[CORNER_BOTTOM_LEFT_INDEX] = new PointF(imageAreaX + displayWidth, imageAreaY);

        cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX] =
                new PointF(imageAreaX + displayWidth / MIDPOINT_DIVISOR, imageAreaY);
        cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX] =
                new PointF(imageAreaX + displayWidth / MIDPOINT_DIVISOR,
                        imageAreaY + displayHeight);
        cornerPoints[MID_LEFT_INDEX] = new PointF(imageAreaX,
                imageAreaY + displayHeight / MIDPOINT_DIVISOR);
        cornerPoints[MID_RIGHT_INDEX] = new PointF(imageAreaX + displayWidth,
                imageAreaY + displayHeight / MIDPOINT_DIVISOR);
        // The stored corners then override the first points and the midpoints are recomputed from
        // them.
        setCornerPoints(corners);
    }

    /**
     * 更新放大镜位置
     *
     * @param x 中心X 坐标
     * @param y 中心Y 坐标
     */
    private void updateMagnifier(float x, float y) {
        // Maps the view point to display bitmap pixels, doubles it for the zoomed shader, and
        // moves it to the oval centre; with width 1080, a 972 wide bitmap and x 154, bitmap x is
        // 100, zoomed 200, so translateX is -100.
        float translateX = MAGNIFIER_CENTER - (x - (width - displayBitmap.getWidth()) / 2f)
                * DOUBLE_FACTOR;
        float translateY = MAGNIFIER_CENTER - (y - (height - displayBitmap.getHeight()) / 2f)
                * DOUBLE_FACTOR;
        magnifierMatrix.setTranslate(translateX, translateY);
        // Created on first drag and again after rotateImage clears it.
        if (magnifierDrawable == null) {
            initMagnifier();
        }
        magnifierDrawable.getPaint().getShader().setLocalMatrix(magnifierMatrix);
        magnifierVisible = true;
    }

    private void drawImage(Canvas canvas) {
        canvas.drawBitmap(displayBitmap, imageAreaX, imageAreaY, null);
    }

    private void drawGrid(Canvas canvas) {
        // Set on every draw because the same paint is reused at two stroke widths; the shadow
        // keeps white lines visible on light paper.
        strokePaint.setShadowLayer(15, ORIGIN_VALUE, 6,
                getContext().getColor(R.color.black_alpha30));
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.WHITE);
        updateClipPath();
        canvas.drawPath(clipPath, strokePaint);
        strokePaint.setStrokeWidth(1);
        float x1 = cornerPoints[CORNER_TOP_RIGHT_INDEX].x - cornerPoints[CORNER_TOP_LEFT_INDEX].x;
        float y1 = cornerPoints[CORNER_TOP_RIGHT_INDEX].y - cornerPoints[CORNER_TOP_LEFT_INDEX].y;
        float x2 =
                cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x - cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x;
        float y2 =
                cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y
                        - cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y;
        float x3 = cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x - cornerPoints[CORNER_TOP_LEFT_INDEX].x;
        float y3 = cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y - cornerPoints[CORNER_TOP_LEFT_INDEX].y;
        float x4 =
                cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x - cornerPoints[CORNER_TOP_RIGHT_INDEX].x;
        float y4 =
                cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y - cornerPoints[CORNER_TOP_RIGHT_INDEX].y;

        // Draws three lines each way, at quarters i = 1, 2, 3: one set joins matching points on
        // the top and bottom edges, the other joins matching points on the left and right edges,
        // giving a 4 by 4 grid that follows the skewed outline.
        for (int i = 1; i < SIDE_SEGMENTS; i++) {
            canvas.drawLine(cornerPoints[CORNER_TOP_LEFT_INDEX].x + i * x3 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_TOP_LEFT_INDEX].y + i * y3 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_TOP_RIGHT_INDEX].x + i * x4 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_TOP_RIGHT_INDEX].y + i * y4 / SIDE_SEGMENTS, strokePaint);
            canvas.drawLine(cornerPoints[CORNER_TOP_LEFT_INDEX].x + i * x1 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_TOP_LEFT_INDEX].y + i * y1 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x + i * x2 / SIDE_SEGMENTS,
                    cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y + i * y2 / SIDE_SEGMENTS,
                    strokePaint);
        }
    }

    private void drawMagnifier(Canvas canvas) {
        // Visible only between a move and the next ACTION_UP; the oval is drawn first and the
        // cross-hair centred on it.
        if (magnifierVisible && magnifierDrawable != null && aimingPointBitmap != null) {
            magnifierDrawable.draw(canvas);
            float left = MAGNIFIER_CENTER - aimingPointBitmap.getWidth() / DOUBLE_FACTOR;
            float top = MAGNIFIER_CENTER - aimingPointBitmap.getHeight() / DOUBLE_FACTOR;
            canvas.drawBitmap(aimingPointBitmap, left, top, null);
        }
    }

    private void drawMask(Canvas canvas) {
        updateClipPath();
        int width = displayBitmap.getWidth();
        int height = displayBitmap.getHeight();
        // The dimming is drawn into a separate layer limited to the image area; without it, the
        // DST_OUT step would erase the photo itself instead of only the dim layer.
        int saveLayer = canvas.saveLayer(imageAreaX, imageAreaY, imageAreaX + width,
                imageAreaY + height,
                maskPaint);

        maskPaint.setAlpha(MASK_ALPHA);
        canvas.drawRect(imageAreaX, imageAreaY, imageAreaX + width, imageAreaY + height, maskPaint);

        // Opaque DST_OUT over the outline clears the dim layer inside it; the xfermode is reset so
        // later uses of the paint draw normally.
        maskPaint.setXfermode(maskXfermode);
        maskPaint.setAlpha(OPAQUE_ALPHA);
        canvas.drawPath(clipPath, maskPaint);
        maskPaint.setXfermode(null);

        canvas.restoreToCount(saveLayer);
    }

    private void drawCorners(Canvas canvas) {
        // Draws all eight handles, midpoints included, after the mask so none of them is dimmed.
        for (PointF corner : cornerPoints) {
            canvas.drawCircle(corner.x, corner.y, pointRadius, pointPaint);
        }
    }

    /**
     * 开始校正图片四个角坐标
     */
    public void startRectify() {
        // A new task is created for each call, since an AsyncTask can run only once.
        rectifyTask = new RectifyTask();
        rectifyTask.execute();
    }

    /**
     * 两条对角线互相穿过时四边形有效
     */
    public boolean isQuadrilateralValid() {
        // Checks in file pixels, truncated to int; p1 and p3 take points 3 and 1, so the tested
        // diagonals are 0 to 2 and 1 to 3, and each must have the other diagonal's ends strictly
        // on opposite sides.
        float[] corners = toImageCoordinates(cornerPoints);

        Point p0 = new Point((int) corners[CORNER_TOP_LEFT_INDEX * PAIR_SIZE],
                (int) corners[CORNER_TOP_LEFT_INDEX * PAIR_SIZE + 1]);
        Point p1 = new Point((int) corners[CORNER_BOTTOM_LEFT_INDEX * PAIR_SIZE],
                (int) corners[CORNER_BOTTOM_LEFT_INDEX * PAIR_SIZE + 1]);
        Point p2 = new Point((int) corners[CORNER_BOTTOM_RIGHT_INDEX * PAIR_SIZE],
                (int) corners[CORNER_BOTTOM_RIGHT_INDEX * PAIR_SIZE + 1]);
        Point p3 = new Point((int) corners[CORNER_TOP_RIGHT_INDEX * PAIR_SIZE],
                (int) corners[CORNER_TOP_RIGHT_INDEX * PAIR_SIZE + 1]);

        // For corners (0,0), (0,10), (10,10), (10,0) at indices 0 to 3, the side values for the
        // first diagonal are -100 and 100, whose product is negative; a zero product, as with
        // three collinear corners, counts as invalid.
        return sideOfLine(p0, p2, p3.x, p3.y) * sideOfLine(p0, p2, p1.x, p1.y) < 0
                && sideOfLine(p3, p1, p0.x, p0.y) * sideOfLine(p3, p1, p2.x, p2.y) < 0;
    }

    public void rotateImage() {
        // The angle is updated before the rotated bitmap is checked for null.
        rotationAngle += ROTATE_STEP;
        sourceBitmap = BitmapUtils.rotateBitmap(sourceBitmap, ROTATE_STEP);
        if (sourceBitmap == null) {
            return;
        }
        // Corners are read in the old frame, while scaleX and scaleY still describe the unrotated
        // display.
        float[] corners = toImageCoordinates(cornerPoints);
        float[] newCorners = new float[SIDE_SEGMENTS * PAIR_SIZE];
        // Tested after the angle has changed, so this picks the old frame's width, which is the
        // new frame's height.
        int displayHeight = Math.abs(rotationAngle) % HALF_TURN_DEGREES == ORIGIN_VALUE
                ? originalHeight : originalWidth;
        // Each new corner k takes old corner k - 1 turned a quarter turn: (x, y) becomes (y, H -
        // x). With H 3000, old point 3 at (2800, 100) becomes new point 0 at (100, 200).
        for (int i = 0; i < corners.length; i++) {
            if (i % PAIR_SIZE == ORIGIN_VALUE) {
                newCorners[i] = corners[(i + 7) % CORNER_POINT_COUNT];
            } else if (i % PAIR_SIZE != ORIGIN_VALUE) {
                newCorners[i] = displayHeight
                        - corners[(i + 5) % CORNER_POINT_COUNT];
            }
        }

        // The rotated bitmap has swapped sides, so the fit scale and display bitmap are rebuilt
        // before corners are mapped back into view pixels.
        imageScale = computeFitScale(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        scaleDisplayImage(true);

        setInitialPoints(newCorners);
        // Dropped so the next drag builds a magnifier from the new display bitmap.
        magnifierDrawable = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases bitmap memory, stops any running rectify so it cannot report to a gone screen,
        // and drops the callback reference.
        if (aimingPointBitmap != null && !aimingPointBitmap.isRecycled()) {
            aimingPointBitmap.recycle();
            aimingPointBitmap = null;
        }
        if (rectifyTask != null) {
            rectifyTask.cancel(true);
            rectifyTask = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
        if (aimingPointBitmap != null && !aimingPointBitmap.isRecycled()) {
            aimingPointBitmap.recycle();
            aimingPointBitmap = null;
        }
        // Paints, the magnifier and its matrix are released too; they are not recreated anywhere
        // in this class.
        strokePaint = null;
        magnifierDrawable = null;
        magnifierMatrix = null;
        maskPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before loadImage succeeds or after detach recycles the bitmap.
        if (displayBitmap == null || displayBitmap.isRecycled()) {
            LogUtils.debug(TAG, "onDraw mDisplayImage is bad");
            return;
        }
        // Layer order matters: the mask must come after the image and grid so only the area
        // outside the outline is dimmed, and handles and magnifier come last to stay on top.
        drawImage(canvas);
        drawGrid(canvas);
        drawMask(canvas);
        drawCorners(canvas);
        drawMagnifier(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true so the gesture is still consumed while nothing is set up.
        if (needsInit) {
            return true;
        }
        int eventAction = event.getAction();
        boolean isNeedRedraw = false;
        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
                if (movingPointIndex >= 0) {
                    // Finger travel added to the handle's start point; pressing at (100, 200) on a
                    // handle at (90, 210) and moving to (130, 200) puts it at x 120.
                    float x = event.getX() - touchPoint.x + dragOffset.x;
                    float y = event.getY() - touchPoint.y + dragOffset.y;
                    float tempX = cornerPoints[movingPointIndex].x;
                    float tempY = cornerPoints[movingPointIndex].y;
                    // Edge midpoints move on one axis only: 4 and 5 vertically, 6 and 7
                    // horizontally; corners move on both. Every value is clamped to the displayed
                    // image.
                    if (movingPointIndex == CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX) {
                        cornerPoints[movingPointIndex].y = Math
                                .min(Math.max(y, imageAreaY), imageAreaY + displayBitmap.getHeight());
                    } else if (movingPointIndex == CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX) {
                        cornerPoints[movingPointIndex].y = Math
                                .min(Math.max(y, imageAreaY), imageAreaY + displayBitmap.getHeight());
                    } else if (movingPointIndex == MID_LEFT_INDEX) {
                        cornerPoints[movingPointIndex].x = Math
                                .min(Math.max(x, imageAreaX), imageAreaX + displayBitmap.getWidth());
                    } else if (movingPointIndex == MID_RIGHT_INDEX) {
                        cornerPoints[movingPointIndex].x = Math
                                .min(Math.max(x, imageAreaX), imageAreaX + displayBitmap.getWidth());
                    } else {
                        cornerPoints[movingPointIndex].x = Math
                                .min(Math.max(x, imageAreaX), imageAreaX + displayBitmap.getWidth());
                        cornerPoints[movingPointIndex].y = Math
                                .min(Math.max(y, imageAreaY), imageAreaY + displayBitmap.getHeight());
                    }

                    // A move that would make the outline non-convex is rolled back to the handle's
                    // previous spot and does not trigger a redraw.
                    updateClipPath();
                    if (clipPath.isConvex()) {
                        isNeedRedraw = true;
                        LogUtils.debug(TAG, "onTouchEvent isConvex");
                        updateMagnifier(cornerPoints[movingPointIndex].x,
                                cornerPoints[movingPointIndex].y);
                    } else {
                        isNeedRedraw = false;
                        cornerPoints[movingPointIndex].x = tempX;
                        cornerPoints[movingPointIndex].y = tempY;
                    }
                    // An edge drag shifts both corners of that edge by the midpoint's offset from
                    // press time, each clamped to the image.
                    if (movingPointIndex == CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX) {
                        float offsetY = cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].y
                                - initialCornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].y;
                        cornerPoints[CORNER_TOP_LEFT_INDEX].y = Math.min(Math.max(
                                        initialCornerPoints[CORNER_TOP_LEFT_INDEX].y + offsetY, imageAreaY),
                                imageAreaY + displayBitmap.getHeight());
                        cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y = Math.min(Math.max(
                                        offsetY + initialCornerPoints[CORNER_BOTTOM_LEFT_INDEX].y, imageAreaY),
                                imageAreaY + displayBitmap.getHeight());
                    } else if (movingPointIndex == CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX) {
                        float offsetY = cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].y
                                - initialCornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].y;
                        cornerPoints[CORNER_TOP_RIGHT_INDEX].y = Math.min(Math.max(
                                        initialCornerPoints[CORNER_TOP_RIGHT_INDEX].y + offsetY, imageAreaY),
                                imageAreaY + displayBitmap.getHeight());
                        cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y = Math.min(Math.max(
                                        offsetY + initialCornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y, imageAreaY),
                                imageAreaY + displayBitmap.getHeight());
                    } else if (movingPointIndex == MID_LEFT_INDEX) {
                        float offsetX = cornerPoints[MID_LEFT_INDEX].x
                                - initialCornerPoints[MID_LEFT_INDEX].x;
                        cornerPoints[CORNER_TOP_LEFT_INDEX].x = Math.min(Math.max(
                                        initialCornerPoints[CORNER_TOP_LEFT_INDEX].x + offsetX, imageAreaX),
                                imageAreaX + displayBitmap.getWidth());
                        cornerPoints[CORNER_TOP_RIGHT_INDEX].x = Math.min(Math.max(
                                        offsetX + initialCornerPoints[CORNER_TOP_RIGHT_INDEX].x, imageAreaX),
                                imageAreaX + displayBitmap.getWidth());
                    } else if (movingPointIndex == MID_RIGHT_INDEX) {
                        float offsetX = cornerPoints[MID_RIGHT_INDEX].x
                                - initialCornerPoints[MID_RIGHT_INDEX].x;
                        cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x = Math.min(Math.max(
                                        initialCornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x + offsetX, imageAreaX),
                                imageAreaX + displayBitmap.getWidth());
                        cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x = Math.min(Math.max(
                                        offsetX + initialCornerPoints[CORNER_BOTTOM_LEFT_INDEX].x, imageAreaX),
                                imageAreaX + displayBitmap.getWidth());
                    }
                    // Whichever handle moved, all four midpoints are then recomputed from the
                    // corners so they stay centred on their edges.
                    cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].x =
                            (cornerPoints[CORNER_TOP_LEFT_INDEX].x
                                    + cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x) / MIDPOINT_DIVISOR;
                    cornerPoints[CORNER_TOP_LEFT_INDEX + MID_TOP_INDEX].y =
                            (cornerPoints[CORNER_TOP_LEFT_INDEX].y
                                    + cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y) / MIDPOINT_DIVISOR;
                    cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].x =
                            (cornerPoints[CORNER_TOP_RIGHT_INDEX].x
                                    + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x) / MIDPOINT_DIVISOR;
                    cornerPoints[CORNER_TOP_RIGHT_INDEX + MID_TOP_INDEX].y =
                            (cornerPoints[CORNER_TOP_RIGHT_INDEX].y
                                    + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y) / MIDPOINT_DIVISOR;
                    cornerPoints[MID_LEFT_INDEX].x =
                            (cornerPoints[CORNER_TOP_LEFT_INDEX].x
                                    + cornerPoints[CORNER_TOP_RIGHT_INDEX].x) / MIDPOINT_DIVISOR;
                    cornerPoints[MID_LEFT_INDEX].y =
                            (cornerPoints[CORNER_TOP_LEFT_INDEX].y
                                    + cornerPoints[CORNER_TOP_RIGHT_INDEX].y) / MIDPOINT_DIVISOR;
                    cornerPoints[MID_RIGHT_INDEX].x =
                            (cornerPoints[CORNER_BOTTOM_LEFT_INDEX].x
                                    + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].x) / MIDPOINT_DIVISOR;
                    cornerPoints[MID_RIGHT_INDEX].y =
                            (cornerPoints[CORNER_BOTTOM_LEFT_INDEX].y
                                    + cornerPoints[CORNER_BOTTOM_RIGHT_INDEX].y) / MIDPOINT_DIVISOR;
                    if (LogUtils.isEnabled()) {
                        LogUtils.debug(TAG, "onTouchEvent move point is "
                                + cornerPoints[movingPointIndex]);
                    }
                }
                break;
            // Chooses the handle and snapshots positions; nothing changes on screen until the
            // first move.
            case MotionEvent.ACTION_DOWN:
                startDragging(event);
                break;
            // Lifting the finger hides the magnifier and redraws.
            case MotionEvent.ACTION_UP:
                if (movingPointIndex >= 0) {
                    isNeedRedraw = true;
                    magnifierVisible = false;
                }
                break;
            default:
                break;
        }
        if (isNeedRedraw) {
            invalidate();
        }
        // Always consumes the event, so no parent view sees these touches.
        return true;
    }

    /**
     * 载入图片
     */

    public void loadImage() {
        // Runs only while needsInit is true; any exception, including one from a model not yet
        // set, is logged and leaves needsInit true so reloadImage can try again.
        try {
            if (needsInit) {
                // View size is read here, so this must run after layout has given the view its
                // size.
                width = getWidth();
                height = getHeight();

                sourceBitmap = BitmapUtils.decodeScaledBitmap(getContext(), picModel.getPath(),
                        TARGET_WIDTH, TARGET_HEIGHT);
                // A failed decode returns quietly and leaves the view unset.
                if (sourceBitmap == null) {
                    return;
                }

                imageScale = computeFitScale(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                scaleDisplayImage(needsInit);
                setInitialPoints(picModel.getCorners());
                // Cleared last, so touches and repeat loads are enabled only after every step
                // above succeeded.
                needsInit = false;
            }
        } catch (Exception e) {
            LogUtils.errorWithCause(TAG, "First onImageChanged", e);
        }
    }

    /**
     * Called back on the main thread from onPostExecute.
     */
    public void setActivityCallback(ActivityCallback cb) {
        callback = cb;
    }

    /**
     * 置入传入的图片点位
     *
     * @param docPicModel DocumentPicModel
     */
    public void setTempPicBean(DocumentPicModel docPicModel) {
        // Reads only the file's bounds, so the full image is not decoded here.
        picModel = docPicModel;

        BitmapFactory.Options options = BitmapUtils.decodeBoundsOptions(docPicModel.getPath());
        if (options != null) {
            originalWidth = options.outWidth;
            originalHeight = options.outHeight;
            int rotation = BitmapUtils.readRotationDegree(picModel.getPath());
            // For a quarter-turned EXIF orientation the stored sides are swapped, so originalWidth
            // and originalHeight describe the image as shown.
            if (rotation == 90 || rotation == 270) {
                originalWidth = options.outHeight;
                originalHeight = options.outWidth;
            }
        }
    }

    /**
     * Repeats loadImage, a no-op once it has succeeded, and redraws either way.
     */
    public void reloadImage() {
        loadImage();
        invalidate();
    }

    /**
     * 图片校正异步任务
     */
    private class RectifyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read in onPostExecute to choose which callback fires.
         */
        private boolean succeeded = false;

        /**
         * The view's context is cast to BaseActivity to show the progress dialog.
         */
        @Override
        protected void onPreExecute() {
            ((BaseActivity) getContext()).showOngoingDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (getContext() == null) {
                LogUtils.debug(TAG, "RectifyRectTask exit, context is null");
                return null;
            }
            String src = picModel.getPath();
            String dest = picModel.getLabel();
            String direction = "";
            // Corners are taken in file pixels of the current rotation, matching the source
            // written below when the image has been turned.
            float[] corners = toImageCoordinates(cornerPoints);
            try {
                ScanFileStore fileStore = ScanEngine.getInstance().getConfig().getFileStore();
                // Each output gets its own timestamped temporary path in the engine's file store.
                dest = fileStore
                        .getFilePath(String.format(CUT_TEMP_NAME_FORMAT, System.currentTimeMillis()));
                direction = fileStore
                        .getFilePath(String.format(DO_TEMP_NAME_FORMAT, System.currentTimeMillis()));
                // When the image is not at a whole turn, the rotated working bitmap is scaled back
                // to full file size and saved as a new source, so the corners line up with it.
                if (Math.abs(rotationAngle) % FULL_TURN_DEGREES != ORIGIN_VALUE) {
                    src = fileStore
                            .getFilePath(String.format(ORIGIN_NAME_FORMAT, System.currentTimeMillis()));
                    Bitmap bitmap;
                    // Even quarter turns keep the original proportions; odd ones swap width and
                    // height.
                    if (Math.abs(rotationAngle) % HALF_TURN_DEGREES == ORIGIN_VALUE) {
                        bitmap = BitmapUtils.scaleBitmap(sourceBitmap, originalWidth, originalHeight);
                    } else {
                        bitmap = BitmapUtils.scaleBitmap(sourceBitmap, originalHeight, originalWidth);
                    }
                    if (bitmap == null) {
                        return null;
                    }
                    BitmapUtils.saveBitmap(bitmap, new File(src));
                }
                // The rectifier is given 2 when the model's index is -1 and 6 otherwise.
                if (picModel.getIndex() == -1) {
                    succeeded = ScanEngine.getRectifier()
                            .rectify(src, dest, 2, picModel.getIndex(), corners);
                } else {
                    succeeded = ScanEngine.getRectifier()
                            .rectify(src, dest, 6, picModel.getIndex(), corners);
                }

                // A second run writes to the direction path with 2; success needs both runs to
                // succeed.
                succeeded = succeeded && ScanEngine.getRectifier()
                        .rectify(src, direction, 2, picModel.getIndex(), corners);
            } catch (Exception e) {
                succeeded = false;
                LogUtils.debug(TAG, "RectifyRectTask findAndEnhanceUri fail e=" + e.getMessage());
            }

            // The model is changed only on success, so a failed run leaves its path, corners and
            // label untouched.
            if (succeeded) {
                picModel.setCorners(corners);
                picModel.setPath(src);
                picModel.setLabel(dest);
                picModel.setText(direction);
            } else {
                LogUtils.debug(TAG, "RectifyRectTask findAndEnhanceUri fail!");
            }
            return null;
        }

        /**
         * Always closes the dialog before reporting, and reports nothing if the callback was
         * dropped on detach.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            ((BaseActivity) getContext()).dismissOngoingDialog();

            if (!succeeded) {
                if (callback != null) {
                    callback.onFailure();
                }
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }

    /**
     * 图片处理回调接口类
     */
    public interface ActivityCallback {
        /**
         * onSuccess follows a run in which both rectifier calls succeeded and the model was
         * updated; onFailure follows any failed or interrupted run.
         */
        void onSuccess();
        void onFailure();
    }
}
