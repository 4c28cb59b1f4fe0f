/*
 * Shows a captured picture with a scanner-line animation, then a translated image over it that
 * single taps toggle. The translated bitmap comes from one of two paths. renderTranslatedImage
 * hands parsed bounding boxes and translations to TextRenderer. setResultImage has the
 * OcrTranslationResultView lay out rotated text views and snapshots them after layout. Both paths
 * store into the shared bitmap field, which setResult displays and recycled releases. Touches are
 * always intercepted here and forwarded to the gesture detector and both image views, and they are
 * swallowed while the scanner line is not GONE.
 */
package com.coloros.ocrscanner.translator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.view.ocrvisionview.views.GestureImageView;
import com.coloros.ocrscanner.widget.ScannerLineView;
import com.coloros.ocrservice.OcrResult;
import com.quabenex.textrender.RenderData;
import com.quabenex.textrender.TextRenderer;

import java.util.ArrayList;
import java.util.List;

public class OcrTranslationView extends FrameLayout {

    private static final String TAG = "OcrTranslationView";
    private static final String BOUNDING_BOX_SEPARATOR = ",";
    private static final float DEFAULT_SCALE = 0.5f;
    /**
     * A box with eight comma-separated values holds four x,y corner pairs.
     */
    private static final int QUAD_COORD_COUNT = 8;
    /**
     * A box with four values holds x, y, width and height.
     */
    private static final int RECT_COORD_COUNT = 4;

    private ScannerListener scannerListener;

    private OcrTranslationResultView mResultView;
    private GestureImageView mBackgroundView;
    private GestureImageView mResultImageView;
    private ScannerLineView mScannerLineView;
    private GestureDetector mDetector;

    /**
     * Holds the start time while the result view renders, then is overwritten with the elapsed
     * milliseconds.
     */
    private long timeStamp;
    /**
     * Translated image shared by both render paths; it is null until one of them finishes, and
     * again after recycled.
     */
    private Bitmap bitmap;
    /**
     * False whenever the scanner line is VISIBLE or INVISIBLE; only setScannerLineState changes
     * it.
     */
    private boolean canCallTouchEvent = true;

    public interface ScannerListener {
        void onImageChanged(boolean visible);
    }

    public OcrTranslationView(Context context) {
        this(context, null);
    }

    public OcrTranslationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrTranslationView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public OcrTranslationView(Context context, AttributeSet attrs, 
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_ocr_translate, this, true);
        // A single tap flips the translated image between visible and invisible. The listener is
        // told the new visibility only when the scanner line is not visible.
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int visibility = mResultImageView.getVisibility();
                if (visibility == View.VISIBLE) {
                    mResultImageView.setVisibility(View.INVISIBLE);
                } else {
                    mResultImageView.setVisibility(View.VISIBLE);
                }
                if (scannerListener != null) {
                    if (mScannerLineView.getVisibility() != View.VISIBLE) {
                        scannerListener.onImageChanged(mResultImageView.getVisibility() == View.VISIBLE);
                    }
                }
                return true;
            }
        });
    }
    
    /**
     * Returns the four corners as {x, y} rows; "10,20,30,40" becomes (10,20), (40,20), (40,60),
     * (10,60). Null input, a wrong value count or a non-number in the four-value form leaves all
     * rows zero. In the eight-value form, values parsed before a bad number stay set.
     */
    private int[][] parseBoundingBox(String boundingBoxStr) {
        int[][] bounding = new int[RECT_COORD_COUNT][2];
        if (boundingBoxStr != null) {
            try {
                String[] keys = boundingBoxStr.split(BOUNDING_BOX_SEPARATOR);
                LogUtils.debug(TAG, "boundingBox length: " + keys.length);
                if (keys.length == QUAD_COORD_COUNT) {
                    bounding[0][0] = Integer.parseInt(keys[0]);
                    bounding[0][1] = Integer.parseInt(keys[1]);
                    bounding[1][0] = Integer.parseInt(keys[2]);
                    bounding[1][1] = Integer.parseInt(keys[3]);
                    bounding[2][0] = Integer.parseInt(keys[4]);
                    bounding[2][1] = Integer.parseInt(keys[5]);
                    bounding[3][0] = Integer.parseInt(keys[6]);
                    bounding[3][1] = Integer.parseInt(keys[7]);
                } else if (keys.length == RECT_COORD_COUNT) {
                    int start_x = Integer.parseInt(keys[0]);
                    int start_y = Integer.parseInt(keys[1]);
                    int width = Integer.parseInt(keys[2]);
                    int height = Integer.parseInt(keys[3]);
                    bounding[0][0] = start_x;
                    bounding[0][1] = start_y;
                    bounding[1][0] = start_x + width;
                    bounding[1][1] = start_y;
                    bounding[2][0] = start_x + width;
                    bounding[2][1] = start_y + height;
                    bounding[3][0] = start_x;
                    bounding[3][1] = start_y + height;
                } else {
                    LogUtils.error(TAG, "boundingBox length wrong: " + keys.length);
                }
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, "NumberFormatException:" + e.toString());
            }
        }
        return bounding;
    }

    /**
     * Returns null when there is no result or region list. Otherwise it returns one RenderData per
     * region with a non-empty translation, in region order; the list may be empty.
     */
    private List<RenderData> buildRenderList(OcrResult ocrResult, String targetLan) {
        if (ocrResult == null || ocrResult.regions == null) {
            return null;
        }
        List<RenderData> renderDataList = new ArrayList<>();
        for (int i = 0; i < ocrResult.regions.size(); i++) {
            OcrResult.OcrRegion tr = ocrResult.regions.get(i);
            if (tr != null && !TextUtils.isEmpty(tr.translatedContent)) {
                int[][] bounding = parseBoundingBox(tr.boundingBox);
                RenderData renderData = new RenderData(bounding, tr.translatedContent, targetLan, tr.content, 0.0f, null, null);
                renderDataList.add(renderData);
            }
        }
        return renderDataList;
    }

    private Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap;
        // An unmeasured view is measured and laid out at the origin before drawing; a view already
        // laid out is drawn at its current size and bounds.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(-1, -1);
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        } else {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        }
        return bitmap;
    }
    
    /**
     * Hiding the scanner line through setScannerLineState also turns touch handling back on.
     */
    private void setResult(Bitmap bitmap) {
        setScannerLineState(GONE);
        mResultImageView.setImageBitmap(bitmap);
        if (mResultImageView.getVisibility() == View.INVISIBLE) {
            mResultImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showResult only adds children, so they are removed here before another result is drawn.
     */
    private void resetResourceState() {
        if (mResultView != null) {
            mResultView.removeAllViews();
        }
        if (mResultImageView != null) {
            mResultImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The text views themselves stay invisible; the snapshot is shown through mResultImageView
     * instead.
     */
    private void captureResultBitmap() {
        mResultView.setVisibility(View.INVISIBLE);
        // Snapshot the result view into a bitmap once it has been laid out.
        mResultView.post(new Runnable() {
            @Override
            public void run() {
                bitmap = drawViewToBitmap(mResultView);
                // Turns the start time stored by setResultImage into elapsed milliseconds.
                timeStamp = System.currentTimeMillis() - timeStamp;
                LogUtils.debug(TAG, "new version old render time=" + timeStamp);
                setResult(bitmap);
            }
        });
    }

    public Bitmap getResultBitmap() {
        return bitmap;
    }

    /**
     * Returns without changes when the source is missing or recycled, or when no region has a
     * translation. A render exception is logged and leaves the previous bitmap in place.
     */
    public void renderTranslatedImage(Context context, OcrResult resultImage, 
                                    Bitmap originImage, String targetLanguage) {
        if (originImage == null || originImage.isRecycled()) {
            return;
        }

        List<RenderData> renderDataList = buildRenderList(resultImage, targetLanguage);
        if (renderDataList == null || renderDataList.isEmpty()) {
            LogUtils.debug(TAG, "dealRenderResultView: renderDataList is null");
            return;
        }

        try {
            TextRenderer.Config renderConfig = new TextRenderer.Config();
            // resultImage cannot be null here, because buildRenderList returned a non-empty list.
            renderConfig.useRenderMode = resultImage.renderMode == 1;
            
            bitmap = TextRenderer.render(originImage, renderDataList, context, renderConfig);
        } catch (Exception e) {
            LogUtils.error(TAG, "Render Exception! e=" + e.toString());
        }
    }

    /**
     * Clears the result view's children and hides the result image first. It then reuses a bitmap
     * that already exists; otherwise it dims the background to half-transparent black, draws the
     * text views and snapshots them.
     */
    public void setResultImage(OcrResult result, int viewWidth, int viewHeight, int rotation) {
        resetResourceState();
        if (mResultView != null) {
            if (bitmap != null) {
                setResult(bitmap);
            } else {
                mBackgroundView.setBackgroundColor(Color.BLACK);
                mBackgroundView.setAlpha(DEFAULT_SCALE);
                timeStamp = System.currentTimeMillis();
                mResultView.showResult(result, viewWidth, viewHeight, rotation);
                captureResultBitmap();
            }
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mResultView = findViewById(R.id.ocr_result_view);
        mBackgroundView = findViewById(R.id.ocr_translate_background);
        mResultImageView = findViewById(R.id.ocr_translate_result);
        mScannerLineView = findViewById(R.id.ocr_scanner_line);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canCallTouchEvent) {
            return true;
        }
        // The tap detector and both image views all see the same event stream; the background
        // view's answer is returned.
        mDetector.onTouchEvent(event);
        mResultImageView.onTouchEvent(event);
        return mBackgroundView.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void setScanAnalyze(boolean repeat) {
        mScannerLineView.setKeepDrawing(repeat);
    }

    /**
     * Maps the bitmap's bounds through the background's image matrix to find where the picture
     * sits on screen, then starts the scanner line over it. Visibility is set directly here, so
     * canCallTouchEvent keeps its value.
     */
    public void setPicture(Bitmap bitmap) {
        mBackgroundView.setImageBitmap(bitmap);

        RectF rectF = new RectF();
        mBackgroundView.getImageMatrix().mapRect(rectF, 
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        mScannerLineView.setScanRect(mBackgroundView.getWidth(),
                mBackgroundView.getHeight(), 0, 
                0, (int) rectF.top, (int) rectF.top);
        mScannerLineView.setVisibility(VISIBLE);
        mScannerLineView.setKeepDrawing(true);
    }

    public void setScannerLineState(int scannerVisibility) {
        mScannerLineView.setVisibility(scannerVisibility);
        canCallTouchEvent = scannerVisibility == View.GONE;
    }

    public void setViewDisplayListener(ScannerListener scannerListener) {
        this.scannerListener = scannerListener;
    }

    /**
     * Afterwards hasBitmap is false, and the next setResultImage redraws through the result view.
     */
    public void recycled() {
        resetResourceState();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * On tablets, the text is laid out again at the cached bitmap's size, which needs
     * cacheOcrBitmap to be non-null. On other devices, an existing bitmap is shown with the
     * scanner line stopped and hidden, and nothing changes if there is no bitmap.
     */
    public void resetLanguageVisibility(OcrResult result, Bitmap cacheOcrBitmap, int outRotation) {
        if (AppUtils.isTablet()) {
            setResultImage(result, cacheOcrBitmap.getWidth(), cacheOcrBitmap.getHeight(), outRotation);
        } else {
            if (hasBitmap()) {
                mScannerLineView.setKeepDrawing(false);
                setScannerLineState(View.GONE);
                mResultImageView.setImageBitmap(bitmap);
                if (mResultImageView.getVisibility() == View.INVISIBLE) {
                    mResultImageView.setVisibility(View.VISIBLE);
                }
            } else {
                LogUtils.debug(TAG, "no render bitmap");
            }
        }
    }
}
