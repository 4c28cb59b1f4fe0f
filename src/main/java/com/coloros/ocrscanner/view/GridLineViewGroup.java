/*
 * Hosts the grid view and a tip text inflated from one layout, and turns and shifts the tip so it
 * reads upright for device orientations 0, 90, 180 and 270. The tip's top margin is fixed at
 * construction and also feeds every translation. animateToOrientation stores the orientation it
 * handled last, which picks the turning direction on the next call. onLayout replays it without
 * animation because the offsets depend on measured sizes.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.DisplayUtils;

/**
 * 拍照界面的网格线视图，提示文字随屏幕方向旋转
 */
public class GridLineViewGroup extends FrameLayout {

    /**
     * Top margins in dp. 98 applies when the context is a BaseActivity that is not a fold screen;
     * 18 applies to fold screens and to any other context.
     */
    private static final int TOP_MARGIN_LONG = 98;
    private static final int TOP_MARGIN_SHORT = 18;
    private static final int ANIMATION_DURATION = 300;
    private static final float ROTATION_RATIO = 0.5F;

    private TextView tipView;
    private GridLineView gridLineView;
    private ViewPropertyAnimator animator;
    private int orientation;
    private float tipTopMargin;
    private PointF anchorPoint = new PointF();
    private PointF centerPoint = new PointF();
    private PointF endPoint = new PointF();
    private PointF startPoint = new PointF();

    public GridLineViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public GridLineViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridLineViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_grid_line, this, true);
        gridLineView = findViewById(R.id.view_grid_line);
        tipView = findViewById(R.id.tv_grid_line_tip);

        // 屏幕适配
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            tipTopMargin = DisplayUtils.dpToPx(context, !activity.isFoldScreen() ?
                    TOP_MARGIN_LONG : TOP_MARGIN_SHORT);
        } else {
            tipTopMargin = DisplayUtils.dpToPx(context, TOP_MARGIN_SHORT);
        }
        LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
        // Edits the existing params object in place. The same margin offsets the translations
        // below, so the two must stay consistent.
        layoutParams.topMargin = (int) tipTopMargin;
    }

    public void animateToOrientation(int currentOrientation, boolean animate) {
        if (animator != null) {
            // Stops a running turn so the new one starts from the tip's current rotation instead
            // of competing for the same properties.
            animator.cancel();
        }
        animator = tipView.animate();
        if (animate) {
            animator.setDuration(ANIMATION_DURATION);
        } else {
            // Zero duration makes the tip jump straight to its target, which is what onLayout
            // needs.
            animator.setDuration(0);
        }
        switch (currentOrientation) {
            case 0:
                animator.rotation(0);
                animator.translationX(0);
                animator.translationY(0);
                animator.start();
                break;
            case 90:
                // A tip at +180 coming from orientation 180 is snapped to the equivalent -180. The
                // move to -90 then turns 90 degrees instead of sweeping 270.
                if (tipView.getRotation() > 0) {
                    if (orientation == 180) {
                        tipView.setRotation(-180);
                    }
                }
                animator.rotation(-90);
                // Example: a 1080x1920 group, a 60-pixel-tall tip and a 54-pixel margin give x =
                // (-1080 + 60) * 0.5 + 54 = -456 and y = (1920 - 60) * 0.5 - 54 = 876. The tip's
                // centre then lands at the group's vertical middle, 960.
                animator.translationX((-getWidth() + tipView.getHeight()) * ROTATION_RATIO + tipTopMargin);
                animator.translationY((getHeight() - tipView.getHeight()) * ROTATION_RATIO - tipTopMargin);
                animator.start();
                break;
            case 270:
                // Mirror of the 90 case: a tip at -180 coming from 180 is snapped to +180, so it
                // turns only 90 degrees to reach +90.
                if (tipView.getRotation() < 0) {
                    if (orientation == 180) {
                        tipView.setRotation(180);
                    }
                }
                animator.rotation(90);
                animator.translationX((getWidth() - tipView.getHeight()) * ROTATION_RATIO - tipTopMargin);
                animator.translationY((getHeight() - tipView.getHeight()) * ROTATION_RATIO - tipTopMargin);
                animator.start();
                break;
            case 180:
                // Coming from 90 (tip at -90), it goes on to -180, a 90-degree turn. From any
                // other orientation it goes to +180, so from 270 (tip at +90) the turn is also 90
                // degrees.
                if (orientation == 90) {
                    animator.rotation(-180);
                } else {
                    animator.rotation(180);
                }
                animator.translationX(0);
                // Moves the tip from one margin below the top to one margin above the bottom. With
                // the numbers above, 1920 - 60 - 108 = 1752, so the tip spans 1806 to 1866,
                // leaving 54 pixels below it.
                animator.translationY(getHeight() - tipView.getHeight() - tipTopMargin * 2);
                animator.start();
                break;
            default:
                break;
        }
        // Recorded even for unhandled values. Those change nothing on screen but still steer the
        // next 90, 270 or 180 case.
        orientation = currentOrientation;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout pass reapplies the stored orientation immediately with fresh sizes. Before
        // any call the stored orientation is 0, the upright position.
        super.onLayout(changed, left, top, right, bottom);

        // 手动调用一次，以显示提示字体的位置
        animateToOrientation(orientation, false);
    }
}
