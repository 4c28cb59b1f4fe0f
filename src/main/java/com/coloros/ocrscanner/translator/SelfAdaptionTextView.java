/*
 * A TextView that shrinks its text size until the text fits the height it is laid out in, cutting
 * it with an ellipsis when even the minimum size is too tall. A text change or a size change flags
 * a resize, and onLayout then calls autoResize with the content area; a text change first restores
 * the recorded size. Text-size, padding and spacing setters are copied into fields so the
 * StaticLayout measurements match what the view draws. On the first resize only, text that fits on
 * one line gets extra width from setExpansion and is laid out again instead of shrinking.
 */
package com.coloros.ocrscanner.translator;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.coloros.ocrscanner.utils.LogUtils;

public class SelfAdaptionTextView extends AppCompatTextView {
    private static final String TAG = "AutoResizeTextView";
    /**
     * Floor in pixels for shrinking; text that is still too tall at this size gets an ellipsis.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE = 10f;
    private static final float STEP_SIZE = 0.5f;
    private static final String ELLIPSIS = "...";

    private float minTextSize = DEFAULT_MIN_TEXT_SIZE;
    private float maxTextSize = 0;
    /**
     * Latest size set through setTextSize; autoResize starts from it and does nothing while it is
     * 0.
     */
    private float originalTextSize;
    /**
     * Extra pixels added to the right edge when the first resize finds single-line text.
     */
    private int expansion;
    private boolean includeFontPadding = true;
    private float spacingMultiplier = 1.0f;
    private float spacingAdd = 0f;
    /**
     * Set by the first autoResize that reaches the one-line check, so the widening happens at most
     * once per view.
     */
    private boolean singleLineChecked;
    private boolean needsResize;

    /**
     * Bounds from the last onLayout, reused when the view is widened.
     */
    private int paddedTop;
    private int paddedLeft;
    private int paddedBottom;
    private int paddedRight;

    private boolean ellipsizeEnabled = true;

    public SelfAdaptionTextView(Context context) {
        this(context, null);
    }

    public SelfAdaptionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfAdaptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalTextSize = getTextSize();
    }

    /**
     * Measures with a copy of the paint so the view's own paint keeps its size.
     */
    private int calculateLineCount(CharSequence source, TextPaint refPaint, int width, float size) {
        TextPaint paint = new TextPaint(refPaint);
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, includeFontPadding);
        return layout.getLineCount();
    }

    private int calculateTextHeight(CharSequence source, TextPaint refPaint, int width, float size) {
        TextPaint paint = new TextPaint(refPaint);
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingAdd, includeFontPadding);
        return layout.getHeight();
    }
    
    /**
     * Puts the drawn size back to the recorded size and makes that size the cap on later starting
     * sizes.
     */
    private void cleanOriginalTextSize() {
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    /**
     * Halving first narrows the range, then 0.5 px steps go down from the size before the last
     * halving. Starting at 64 px, with 64 too tall and 32 fitting, ceilTextSize is 64. It then
     * steps 63.5, 63 and so on until the height fits or 10 is reached.
     */
    public void autoResize(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || height <= 0 
                || width <= 0 || originalTextSize == 0) {
            return;
        }

        CharSequence transText = text;
        if (getTransformationMethod() != null) {
            transText = getTransformationMethod().getTransformation(text, this);
        }

        TextPaint paint = getPaint();
        // Starts from the recorded size, capped by maxTextSize once one has been set.
        float lastAdjustSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) : originalTextSize;
        
        if (LogUtils.isEnabled()) {
            LogUtils.verbose(TAG, "resizeText src text:" + transText 
                    + "targetTextSize:" + lastAdjustSize + " height:" + height);
        }
        
        int textHeight = calculateTextHeight(transText, paint, width, lastAdjustSize);
        if (LogUtils.isEnabled()) {
            LogUtils.verbose(TAG, "resizeText textHeight:" + textHeight);
        }
        
        // Halve the size while the text is too tall, keeping the last size before the final halving.
        float ceilTextSize = lastAdjustSize;
        while (textHeight > height && lastAdjustSize > minTextSize) {
            float halfTextSize = Math.max(lastAdjustSize / 2, minTextSize);
            textHeight = calculateTextHeight(transText, paint, width, halfTextSize);
            ceilTextSize = lastAdjustSize;
            lastAdjustSize = halfTextSize;
        }

        // Measured again because textHeight now belongs to the last halved size, not to
        // ceilTextSize.
        textHeight = calculateTextHeight(transText, paint, width, ceilTextSize);
        
        if (LogUtils.isEnabled()) {
            LogUtils.verbose(TAG, "resizeText first adjust ceilTextSize:" 
                    + ceilTextSize + " textHeight:" + textHeight);
        }
        
        while (textHeight > height && ceilTextSize > minTextSize) {
            ceilTextSize = Math.max(ceilTextSize - STEP_SIZE, minTextSize);
            textHeight = calculateTextHeight(transText, paint, width, ceilTextSize);
        }
        
        if (LogUtils.isEnabled()) {
            LogUtils.verbose(TAG, "resizeText second adjust ceilTextSize:" 
                    + ceilTextSize + " textHeight:" + textHeight);
        }

        // On this first pass, single-line text is not shrunk. The recorded size becomes the full
        // height, and the view is measured and laid out again with its right edge moved out by
        // expansion. The method returns before any size is applied.
        if (!singleLineChecked) {
            singleLineChecked = true;
            int lineCount = calculateLineCount(transText, paint, width, ceilTextSize);
            if (lineCount == 1) {
                originalTextSize = height;
                measure(paddedRight + expansion - paddedLeft, paddedBottom - paddedTop);
                layout(paddedLeft, paddedTop, paddedRight + expansion, paddedBottom);
                return;
            }
        }

        // An ellipsis is added only when shrinking reached the floor and the text is still too
        // tall.
        if (ellipsizeEnabled && ceilTextSize == minTextSize && textHeight > height) {
            TextPaint testPaint = new TextPaint(paint);
            testPaint.setTextSize(ceilTextSize);

            StaticLayout layout = new StaticLayout(transText, 
                testPaint, width, Layout.Alignment.ALIGN_NORMAL, 
                spacingMultiplier, spacingAdd, false);

            if (layout.getLineCount() > 0) {
                // Index of the last line above the height limit; a value below 0 means not even
                // one line fits, so the text is cleared.
                int lastLine = layout.getLineForVertical(height) - 1;
                if (lastLine < 0) {
                    LogUtils.debug(TAG, "lastLine < 0 not draw");
                    setText("");
                } else {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = testPaint.measureText(ELLIPSIS);

                    // Drops characters from the end of that line until the line plus "..." fits
                    // the width; any exception while trimming falls back to the full text.
                    while (true) {
                        try {
                            if (width < lineWidth + ellipseWidth) {
                                --end;
                                lineWidth = testPaint.measureText(transText.subSequence(start, (end + 1)).toString());
                                continue;
                            }
                            setText(transText.subSequence(0, end) + ELLIPSIS);
                            break;
                        } catch (Exception e) {
                            setText(transText);
                            break;
                        }
                    }
                }
            } else {
                LogUtils.debug(TAG, "resizeText getLineCount <=0");
            }
        }

        // Through the override, this size also becomes originalTextSize, so later resizes start no
        // larger than it. needsResize is cleared last because setText above sets it again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ceilTextSize);
        setLineSpacing(spacingAdd, spacingMultiplier);
        needsResize = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stored before resizing, because the one-line widening in autoResize lays out from these
        // bounds.
        paddedLeft = left;
        paddedTop = top;
        paddedRight = right;
        paddedBottom = bottom;
        
        if (changed || needsResize) {
            // The content area leaves out compound padding; a 300 px wide view with 10 px padding
            // on each side resizes against 280 px.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            autoResize(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This only flags a resize; the resize itself runs in the next onLayout.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        needsResize = true;
        cleanOriginalTextSize();
    }

    public void setExpansion(int expansion) {
        this.expansion = expansion;
    }

    @Override
    public void setIncludeFontPadding(boolean includeFontPadding) {
        super.setIncludeFontPadding(includeFontPadding);
        this.includeFontPadding = includeFontPadding;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        this.spacingMultiplier = mult;
        this.spacingAdd = add;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
}
