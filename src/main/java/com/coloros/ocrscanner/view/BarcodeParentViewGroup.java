/*
 * Builds four tip labels that share one text and style and pins them near the parent's edges: a
 * top tip, side tips turned 90 and 270 degrees, and a second top tip turned 180 degrees. The
 * constructor styles the tips and then calls updateLayout, which picks the edge offset from the
 * context, measures the top tip and adds all four as children. All four end up hidden, and callers
 * reach them through the getters to show one. setLevel passes each new level, together with the
 * previously stored one, to the listener set through setCallBack.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;

/**
 * config the parentViewGroup that arrange the view of all barCodeClassifyTextView
 *
 */
public class BarcodeParentViewGroup extends RelativeLayout {
    /**
     * onLevelChangeListener in OnLevelChangeListener
     * set level call back
     */
    public interface OnLevelChangeListener {
        /**
         * Gets the new level first and the previous level second.
         */
        void onLevelChanged(int level, int fromLevel);
    }

    private Context mContext;
    /**
     * Last level given to setLevel; it starts at 0, so the first callback reports 0 as fromLevel.
     */
    private int mLevel;

    /**
     * Pixel gap between a tip and its parent edge, recomputed on each updateLayout call.
     */
    private float mOffset;
    private ClassifyTextView mBarCodeClassifyTextView;
    private ClassifyTextView mBarCodeClassifyTextViewLeft;
    private ClassifyTextView mBarCodeClassifyTextViewRight;
    private ClassifyTextView mBarCodeClassifyTextViewRotation;
    private BarcodeParentViewGroup.OnLevelChangeListener mCallBack;
    private final String TAG = "BarcodeParentViewGroup";
    private static final int COMMON_MARGIN_FOR_DP = 18;
    private static final int MARGIN_FOR_DP = 78;

    /**
     * set ClassifyTextView size value
     */
    private static final int TEXT_PADDING_LEFT_AND_RIGHT_8DP = 12;

    public BarcodeParentViewGroup(Context context) {
        this(context, null);
    }

    public BarcodeParentViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarcodeParentViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext=context;
        mBarCodeClassifyTextView = new ClassifyTextView(getContext());
        setTextViewStyle(mBarCodeClassifyTextView);

        mBarCodeClassifyTextViewLeft = new ClassifyTextView(getContext());
        setTextViewStyle(mBarCodeClassifyTextViewLeft);
        // The side tips and the 180-degree tip start hidden here; the top tip stays visible until
        // updateLayout has measured it.
        mBarCodeClassifyTextViewLeft.setVisibility(GONE);

        mBarCodeClassifyTextViewRight = new ClassifyTextView(getContext());
        setTextViewStyle(mBarCodeClassifyTextViewRight);
        mBarCodeClassifyTextViewRight.setVisibility(GONE);

        mBarCodeClassifyTextViewRotation = new ClassifyTextView(getContext());
        setTextViewStyle(mBarCodeClassifyTextViewRotation);
        mBarCodeClassifyTextViewRotation.setVisibility(GONE);

        LogUtils.debug(TAG, " " + mBarCodeClassifyTextView.getVisibility());
        DisplayUtils.applyScreenAdaptation(mBarCodeClassifyTextView);
        DisplayUtils.applyScreenAdaptation(mBarCodeClassifyTextViewLeft);
        DisplayUtils.applyScreenAdaptation(mBarCodeClassifyTextViewRight);
        DisplayUtils.applyScreenAdaptation(mBarCodeClassifyTextViewRotation);
        // Runs before any measure pass; updateLayout measures the tip itself.
        updateLayout();
    }


    /**
     * Gives every tip the same text, white colour, two-line limit with end ellipsis, centred
     * gravity and background, so one tip's measured size holds for all four.
     */
    private void setTextViewStyle(ClassifyTextView view){
        view.setText(getResources().getString(R.string.barcode_tip_content_new));
        view.setTextColor(ContextCompat.getColor(getContext(),R.color.coui_color_white));
        view.setMaxLines(2);
        // ClassifyTextView does not override this two-argument form, so this sets 12 sp directly.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_PADDING_LEFT_AND_RIGHT_8DP);
        view.setColorChangeTextLevel(ClassifyTextView.LEVEL_3);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Feeds the current pixel size back through ClassifyTextView's one-argument setTextSize,
        // which rescales it by the level; setting level 3 on the line before makes that rescale
        // use level 3 rather than the level read in its constructor.
        view.setTextSize(view.getTextSize());
        view.setGravity(Gravity.CENTER);
        view.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.camera_txt_tip_bg));
    }

    public void updateLayout(){
        float margin;
        // A BaseActivity that reports no fold screen gets 78 dp; a fold screen or any other
        // context gets 18 dp.
        if (mContext instanceof BaseActivity && !((BaseActivity) (mContext)).isFoldScreen()) {
            margin = MARGIN_FOR_DP;
        } else {
            margin = COMMON_MARGIN_FOR_DP;
        }
        mOffset = DisplayUtils.dpToPx(mContext, margin);

        LogUtils.debug(TAG, " " + mBarCodeClassifyTextView.getVisibility());
        LayoutParams params;
        // A view rotated 90 degrees turns about its centre, so its visible edge sits half-width
        // minus half-height inside its unrotated box. The side margin cancels that and keeps
        // mOffset from the parent edge. Example: a 200x40 px tip with a 54 px offset gives 100 -
        // 20 - 54 = 26, so the margin is -26. The tip is measured first, at its one-line size.
        mBarCodeClassifyTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int measureCorrection = mBarCodeClassifyTextView.getMeasuredHeight() / 2;
        int measure = mBarCodeClassifyTextView.getMeasuredWidth() / 2 - measureCorrection - (int) mOffset;
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        params.setMarginEnd(-measure);
        addView(mBarCodeClassifyTextViewRight, params);
        mBarCodeClassifyTextViewRight.setRotation(90);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        // Mirrors the right tip's margin at the start edge, so both side tips sit the same
        // distance in from their edges.
        params.setMarginStart(-measure);
        addView(mBarCodeClassifyTextViewLeft, params);
        mBarCodeClassifyTextViewLeft.setRotation(270);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The top tip is not rotated, so a plain top margin of mOffset places it.
        params.topMargin = (int) mOffset;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        // Hidden after measuring; callers show it through getBarCodeClassifyTextView.
        mBarCodeClassifyTextView.setVisibility(GONE);
        addView(mBarCodeClassifyTextView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) mOffset;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        // Shares the top tip's placement but is turned 180 degrees; it keeps the GONE set in
        // initViews.
        addView(mBarCodeClassifyTextViewRotation, params);
        mBarCodeClassifyTextViewRotation.setRotation(180);

    }

    /**
     * set current level
     * and notify the callback with the new and the previous level
     */
    public void setLevel(int level, boolean animate) {
        // Needs a listener from setCallBack first. The callback runs before mLevel is updated, so
        // it sees the old level as fromLevel.
        mCallBack.onLevelChanged(level, mLevel);
        mLevel = level;
    }

    /**
     * Returns the same child that updateLayout added, so visibility changes made through it show
     * on screen.
     */
    public ClassifyTextView getBarCodeClassifyTextView(){
        return mBarCodeClassifyTextView;
    }

    public ClassifyTextView getBarCodeClassifyTextViewLeft(){
        return mBarCodeClassifyTextViewLeft;
    }
    public ClassifyTextView getBarCodeClassifyTextViewRight(){
        return mBarCodeClassifyTextViewRight;
    }
    public ClassifyTextView getBarCodeClassifyTextViewRotation(){
        return mBarCodeClassifyTextViewRotation;
    }


    public void setCallBack(BarcodeParentViewGroup.OnLevelChangeListener callBack) {
        mCallBack = callBack;
    }

}
