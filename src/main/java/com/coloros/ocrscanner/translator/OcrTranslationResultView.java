/*
 * Lays translated OCR text over an area the size of the view. showResult sizes the view and
 * centres it vertically, adds a full-size blank background, then builds one rotated
 * SelfAdaptionTextView for each region that has a non-empty translation. Each region's bounding
 * box becomes a TextBlock. getAvailableHeight checks the other blocks in textBlocks to find how
 * far a line may grow to the right. createRotatedTextView maps the block's top-left corner through
 * the text and direction angles and back through the output rotation. Nothing here removes
 * children, so each call adds on top of any existing ones.
 */
package com.coloros.ocrscanner.translator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coloros.ocrscanner.utils.AngleUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrservice.OcrResult;

import java.util.ArrayList;
import java.util.List;

public class OcrTranslationResultView extends FrameLayout {
    private static final String TAG = "OcrTranslationResultView";
    private static final String DIRECTION_UP = "Up";
    private static final String DIRECTION_RIGHT = "Right";
    private static final String DIRECTION_DOWN = "Down";
    private static final String DIRECTION_LEFT = "Left";
    
    private static final float ANGLE_0 = 0.0f;
    private static final float ANGLE_90 = 90.0f;
    private static final float ANGLE_180 = 180.0f;
    private static final float ANGLE_270 = 270.0f;
    
    /**
     * Leaves 10% of the free space to the right unused; 200 px free gives a 180 px limit.
     */
    private static final float SCALE_FACTOR = 0.9f;

    private static final float HALF = 0.5f;
    /**
     * Blocks of the latest result, kept at the same indexes as the translated regions in
     * drawTexts; getAvailableHeight compares a block against all the others here.
     */
    private List<TextBlock> textBlocks = new ArrayList<>();

    public OcrTranslationResultView(Context context) {
        this(context, null);
    }

    /**
     * Returns how far text in box may extend past its right edge. The limit starts at the view
     * height for Left/Right directions and at the view width otherwise. It is pulled in to the
     * nearest left edge of another block that overlaps box vertically and starts to its right.
     * With box left 100, width 200 and view width 1080: no neighbour gives (1080 - 300) * 0.9 =
     * 702, and a neighbour at left 500 gives (500 - 300) * 0.9 = 180.
     */
    private int getAvailableHeight(TextBlock box, int viewWidth, int viewHeight, String outDirection) {
        int availableHeight;
        float outAngle = getAngleFromDirection(outDirection);
        if (outAngle == ANGLE_270 || outAngle == ANGLE_90) {
            availableHeight = viewHeight;
        } else {
            availableHeight = viewWidth;
        }
        
        for (TextBlock b : textBlocks) {
            if (!b.equals(box)) {
                if (b.top + b.height >= box.top && b.top <= box.top + box.height) {
                    if (b.left < availableHeight && b.left > box.left + box.width) {
                        availableHeight = b.left;
                    }
                }
            }
        }
        return (int) ((availableHeight - (box.left + box.width)) * SCALE_FACTOR);
    }

    private void addBackgroundView() {
        View backgroundView = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(params);
        addView(backgroundView);
    }

    /**
     * A null result draws nothing; a null region list leaves textBlocks from the previous result
     * in place.
     */
    private void drawTexts(OcrResult result,  int viewWidth, int viewHeight, float outRotation) {
        if (result == null) {
            return;
        }
        LogUtils.debug(TAG, "drawText textAngle:" + result.textAngle + ",outRotation:" + outRotation);
        float textAngle = result.textAngle;
        String outDirection = result.direction;
        List<OcrResult.OcrRegion> regionList = result.regions;
        
        List<OcrResult.OcrRegion> transList = new ArrayList<>();
        if (regionList != null) {
            // Blocks are paired with transList by index, so drop those of an earlier result.
            textBlocks.clear();
            for (OcrResult.OcrRegion tr : regionList) {
                // Regions that are null or have no translation get no block, so the two lists stay
                // the same length and matched by index.
                if (tr != null && !TextUtils.isEmpty(tr.translatedContent)) {
                    TextBlock box = new TextBlock(tr.boundingBox);
                    transList.add(tr);
                    textBlocks.add(box);
                }
            }
            
            for (int i = 0; i < transList.size(); i++) {
                OcrResult.OcrRegion tr = transList.get(i);
                TextBlock box = textBlocks.get(i);
                int maxWidth = getAvailableHeight(box, viewWidth, viewHeight, outDirection);
                box.offset = maxWidth;
                View view = createRotatedTextView(box, tr.translatedContent, outDirection, viewWidth, viewHeight, textAngle, maxWidth, outRotation);
                addView(view);
            }
        }
    }

    /**
     * Maps the result's direction string to degrees; null, Up or any other value gives 0.
     */
    private static float getAngleFromDirection(String outDirection) {
        float outAngle = ANGLE_0;
        if (DIRECTION_LEFT.equals(outDirection)) {
            outAngle = ANGLE_270;
        } else if (DIRECTION_DOWN.equals(outDirection)) {
            outAngle = ANGLE_180;
        } else if (DIRECTION_RIGHT.equals(outDirection)) {
            outAngle = ANGLE_90;
        }
        return outAngle;
    }

    /**
     * The block's top-left corner is rotated about the view centre by the direction angle plus the
     * text angle, then by minus the output rotation. The TextView pivots at (0,0), so its own
     * rotation turns it about that same corner. For a 1000x2000 view with no output rotation,
     * direction Up, textAngle 90 and corner (600, 1000): the offset from the centre (100, 0)
     * rotates to (0, 100), giving (500, 1100).
     */
    private TextView createRotatedTextView(TextBlock box, String content, 
                                           String outDirection, int viewWidth, int viewHeight, 
                                           float textAngle, int maxWidth, float outRotation) {
        LogUtils.debug(TAG, "getRotatedTextView content:" + content + ",box:" + box);
        int left = box.left;
        int top = box.top;
        
        float outAngle = getAngleFromDirection(outDirection);
        
        int cx = viewWidth / 2;
        int cy = viewHeight / 2;

        // For a sideways output, the centre and both sizes are swapped, so the next steps work in
        // the rotated frame.
        if (outRotation == ANGLE_270 || outRotation == ANGLE_90) {
            int temp = cx;
            cx = cy;
            cy = temp;

            temp = viewWidth;
            viewWidth = viewHeight;
            viewHeight = temp;
        }
        // A sideways text direction shifts the corner by half the difference between the sides,
        // moving it into the centred, turned frame.
        if (outAngle == ANGLE_270 || outAngle == ANGLE_90) {
            int offset = (viewHeight - viewWidth) / 2;
            left -= offset;
            top += offset;
        }

        float totalAngle1 = outAngle + textAngle;
        float rad1 = AngleUtils.toRadians(totalAngle1);
        int x1 = (int) ((((left - cx) * Math.cos(rad1)) - ((top - cy) * Math.sin(rad1))) + cx);
        int y1 = (int) ((((left - cx) * Math.sin(rad1)) + ((top - cy) * Math.cos(rad1))) + cy);
        
        // The centre is rebuilt from the swapped sizes, which gives the original view centre, and
        // the opposite half-difference shift is applied before rotating back.
        if (outRotation == ANGLE_270 || outRotation == ANGLE_90) {
            cx = viewHeight / 2;
            cy = viewWidth / 2;      
            int offset = (viewWidth - viewHeight) / 2;
            x1 -= offset;
            y1 += offset;
        }

        float totalAngle2 = -outRotation;
        float rad2 = AngleUtils.toRadians(totalAngle2);
        int x2 = (int) ((((x1 - cx) * Math.cos(rad2)) - ((y1 - cy) * Math.sin(rad2))) + cx);
        int y2 = (int) ((((x1 - cx) * Math.sin(rad2)) + ((y1 - cy) * Math.cos(rad2))) + cy);;

        // Corners that land left of or above the view are clamped to its edge.
        int x = Math.max(x2, 0);
        int y = Math.max(y2, 0);
        float rotation = totalAngle1 + totalAngle2;
        SelfAdaptionTextView textView = new SelfAdaptionTextView(getContext());
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(box.width, box.height);
        textParams.setMargins(x, y, 0, 0);
        textView.setLayoutParams(textParams);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Text size starts at the full block height in pixels; SelfAdaptionTextView shrinks it
        // during layout when it does not fit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, box.height);
        textView.setWidth(box.width);
        textView.setHeight(box.height);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPivotX(0);
        textView.setPivotY(0);
        textView.setExpansion(maxWidth);
        textView.setRotation(rotation);
        textView.setIncludeFontPadding(false);
        textView.setText(content.trim());

        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * Sizes this view to viewWidth x viewHeight, with a top margin that centres it in its current
     * height; a height of 2400 and a viewHeight of 2000 give a 200 px margin.
     */
    public void showResult(OcrResult result, int viewWidth, int viewHeight, float outRotation) {
        int offset = (getHeight() - viewHeight) / 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        layoutParams.setMargins(0, offset, 0, 0);
        setLayoutParams(layoutParams);
        requestLayout();


        addBackgroundView();
        drawTexts(result, viewWidth, viewHeight, outRotation);
    }

    public OcrTranslationResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
