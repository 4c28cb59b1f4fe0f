/*
 * Lays out four tip labels, inflated from layouts, around a grid-line view. updateLayout picks an
 * edge offset from the context and measures the top tip. It pins the right and left tips to the
 * vertical centre of the end and start edges, turned 90 and 270 degrees, places the top and
 * rotation tips at the top centre, and adds the grid line last. setLevel passes each new level,
 * with the stored previous one, to the listener from setCallBack.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;

/**
 * config the parentViewGroup that arrange the view of all gridLineClassifyTextView
 *
 */
public class GridLineParentViewGroup extends RelativeLayout {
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

    private Context context;
    private ClassifyTextView topTextView;
    private ClassifyTextView leftTextView;
    private ClassifyTextView rightTextView;
    private ClassifyTextView rotationTextView;

    private GridLineView gridLineView;
    /**
     * Pixel offset from the parent edges, recomputed in updateLayout.
     */
    private float margin;
    /**
     * Last level given to setLevel, starting at 0.
     */
    private int level;
    private OnLevelChangeListener callBack;
    private static final String TAG = "GridLineParentViewGroup";
    private static final int DEFAULT_MARGIN_DP = 18;
    private static final int ACTIVITY_MARGIN_DP = 90;

    public GridLineParentViewGroup(Context context) {
        this(context, null);
    }

    public GridLineParentViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineParentViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflated without a parent, so each view's placement comes only from the params set in
        // updateLayout.
        topTextView = (ClassifyTextView) LayoutInflater.from(context).inflate(R.layout.view_grid_line_top, null);
        leftTextView = (ClassifyTextView) LayoutInflater.from(context).inflate(R.layout.view_grid_line_left, null);
        rightTextView = (ClassifyTextView) LayoutInflater.from(context).inflate(R.layout.view_grid_line_right, null);
        rotationTextView = (ClassifyTextView) LayoutInflater.from(context).inflate(R.layout.view_grid_line_rotation, null);
        gridLineView = (GridLineView) LayoutInflater.from(context).inflate(R.layout.view_grid_line_pure, null);

        LogUtils.debug(TAG, "mClassifyTextView = " + topTextView.getVisibility());
        DisplayUtils.applyScreenAdaptation(topTextView);
        DisplayUtils.applyScreenAdaptation(leftTextView);
        DisplayUtils.applyScreenAdaptation(rightTextView);
        DisplayUtils.applyScreenAdaptation(rotationTextView);


        updateLayout();
    }



    public void updateLayout(){
        float dp;
        // A BaseActivity without a fold screen gets 90 dp; a fold screen or any other context gets
        // 18 dp.
        if (context instanceof BaseActivity && !((BaseActivity) (context)).isFoldScreen()) {
            dp = ACTIVITY_MARGIN_DP;
        } else {
            dp = DEFAULT_MARGIN_DP;
        }
        margin = DisplayUtils.dpToPx(context, dp);

        // No measure pass has run yet, so the top view is measured first, at its one-line size.
        topTextView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int getMeasuredHeight = topTextView.getMeasuredHeight() / 2;
        int getMeasuredWidth = topTextView.getMeasuredWidth() / 2;
        topTextView.setVisibility(GONE);
        // A side tip turned 90 degrees shows its edge half-width minus half-height inside its box,
        // so this margin brings that edge to the offset. Example: a 300x60 px tip and an 18 dp
        // offset at density 2 give 150 - 30 - 36 = 84, so the margin is -84.
        int MExecuteNumber = getMeasuredWidth - getMeasuredHeight - (int) margin;
        LogUtils.debug(TAG, "onSizeChanged, getMeasuredWidth = "
                + getMeasuredHeight + ", getMeasuredHeight = " + getMeasuredWidth
                + ", MExecuteNumber = " + MExecuteNumber);
        LayoutParams params;

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_END);
        params.addRule(CENTER_VERTICAL);
        // The same value, mirrored on the start edge below, keeps both side tips equally far in.
        params.setMarginEnd(-MExecuteNumber);
        addView(rightTextView, params);
        rightTextView.setRotation(90);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_START);
        params.addRule(CENTER_VERTICAL);
        params.setMarginStart(-MExecuteNumber);
        addView(leftTextView, params);
        leftTextView.setRotation(270);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Not rotated, so a plain top margin places the top tip.
        params.topMargin = (int) margin;
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        topTextView.setVisibility(GONE);
        addView(topTextView, params);

        LayoutParams rotationParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rotationParams.topMargin = (int) margin;
        rotationParams.addRule(ALIGN_PARENT_TOP);
        rotationParams.addRule(CENTER_HORIZONTAL);
        addView(rotationTextView, params);

        // Added last with default params, so it draws above the tips.
        addView(gridLineView);
    }

    /**
     * set current level
     * and notify the callback with the new and the previous level
     */
    public void setLevel(int level, boolean animate) {
        // Needs a listener from setCallBack first; it runs before the field changes, so it sees
        // the old level.
        callBack.onLevelChanged(level, this.level);
        this.level = level;
    }

    public void setCallBack(GridLineParentViewGroup.OnLevelChangeListener callBack) {
        // Replaces any earlier listener.
        this.callBack = callBack;
    }

}
