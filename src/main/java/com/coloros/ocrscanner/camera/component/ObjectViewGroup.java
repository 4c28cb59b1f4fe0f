/*
 * Draws the camera overlay: an object toast near the top, a tip near the bottom, a low-light toast
 * that hides itself, and a pool of pulsing anchor dots. onLayout pins the toast and tip at fixed
 * offsets, and the first changed layout replays any orientation requested earlier. After that,
 * each new orientation rotates all three texts and moves the toast and tip to side reference
 * points that updateCorners rebuilds from the current size. A handler times the low-light toast,
 * and anchor dots are spawned from a flat coordinate array only while no clip rectangle is set.
 */
package com.coloros.ocrscanner.camera.component;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.utils.WeakHandler;

import java.util.Random;

class ObjectViewGroup extends FrameLayout {
    private static final int ORIENTATION_0 = 0;

    private static final int ORIENTATION_90 = 1;

    private static final int ORIENTATION_180 = 2;

    private static final int ORIENTATION_270 = 3;

    private static final int MSG_UNUSED_0 = 0;

    private static final int MSG_HIDE_DARK_TOAST = 1;

    private static final int STATE_IDLE = 0;

    private static final Random RANDOM = new Random();

    private static final long TOAST_DURATION_MS = 3000; // 提示持续3s

    private static final float ANCHOR_SCALE = 2.0f;

    /**
     * Reference points rebuilt by updateCorners: 0 is the toast's top center, 1 the left middle, 2
     * the right middle, and 3 the tip's bottom center.
     */
    private final PointF[] corners = new PointF[]{
            new PointF(), new PointF(), new PointF(), new PointF()
    };

    /**
     * 物体提示成员变量
     */
    private final PointF[] toastPoints = new PointF[]{new PointF(), new PointF(), new PointF()};
    private TextView toastView;
    private ViewPropertyAnimator toastAnimator;
    private float toastTopOffset;    // toastView顶部距离顶边的距离
    /**
     * 底部提示成员变量
     */
    private final PointF[] tipPoints = new PointF[]{new PointF(), new PointF(), new PointF()};
    private TextView tipView;
    private ViewPropertyAnimator tipAnimator;
    private float tipOffsetX;     // 左右参考点距离左右边的距离
    private float tipMarginBottom;         // tipView距离底边的距离
    private BaseActivity activity;
    private View darkToastView;
    private ViewPropertyAnimator darkToastAnimator;
    /**
     * Last applied orientation in degrees (0, 90, 180 or 270). It starts at 0, so a first request
     * of 0 rotates nothing.
     */
    private int orientation;
    private int pendingOrientation; // 布局完成前暂存的orientation
    private Handler handler;
    /**
     * While this is non-null, updateAnchors ignores new anchor coordinates.
     */
    private Rect clipRect;

    /**
     * 扩散效果成员变量
     */
    private AnchorPoint[] anchorPoints;

    private int anchorSize;
    /**
     * Set once by the first layout pass with changed bounds; before that, orientation requests are
     * only stored.
     */
    private boolean laidOut;

    private boolean hasAnchors;

    public ObjectViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public ObjectViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObjectViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads corners as 40 pairs, so it needs at least 80 values. For point i, entry 2i is used as
     * y and entry 2i+1 is subtracted from the width to give x; with width 1080, the pair (300,
     * 200) places the dot at x=880, y=300. A null array only clears hasAnchors.
     */
    private void spawnAnchors(float[] corners) {
        if (corners == null) {
            hasAnchors = false;
            return;
        } else {
            hasAnchors = true;
        }
        // 初始化对象池
        if (anchorPoints[0] == null) {
            // Creation is lazy and done once: the first non-null call fills all 40 slots, so a set
            // slot 0 means the rest exist too.
            for (int index = 0; index < 40; index++) {
                anchorPoints[index] = new AnchorPoint();
            }
        }
        // 对坐标位置进行复用。每个点都在自己的坐标位置上展示动画
        for (int idx = 0; idx < 40; idx++) {
            // Points still mid-animation keep their old place. Only finished or never-started
            // points take the new coordinates and a fresh random delay of 0 to 999 ms.
            if (!anchorPoints[idx].visible) {
                anchorPoints[idx].delay = RANDOM.nextInt(1000);
                anchorPoints[idx].x = getWidth() - corners[2 * idx + 1];
                anchorPoints[idx].y = corners[2 * idx];
                anchorPoints[idx].start();
            }
        }
    }

    /**
     * tipView旋转时使用的三个参考点
     */
    private PointF[] getTipPoints() {
        updateCorners();
        final TextView tipView = this.tipView;
        tipPoints[0].set(corners[3]);
        // Point 0 is raised by half the tip's height so it matches the tip's center as placed by
        // onLayout, which is the default rotation pivot.
        tipPoints[0].y -= tipView.getHeight() / 2.0f;
        tipPoints[1].set(corners[1]);
        tipPoints[2].set(corners[2]);
        return tipPoints;
    }

    /**
     * toastView旋转时使用的三个参考点
     */
    private PointF[] getToastPoints() {
        updateCorners();
        final TextView objectToast = this.toastView;
        toastPoints[0].set(corners[0]);
        // Point 0 is lowered by half the toast's height to the toast's center as laid out by
        // onLayout.
        toastPoints[0].y += objectToast.getHeight() / 2.0f;
        toastPoints[1].set(corners[1]);
        toastPoints[2].set(corners[2]);
        return toastPoints;
    }

    private void init(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        LayoutInflater.from(context).inflate(R.layout.camera_view_general, this, true);
        toastView = findViewById(R.id.tv_object_toast);
        tipView = findViewById(R.id.tv_object_tip);
        darkToastView = findViewById(R.id.tv_dark_toast);
        toastTopOffset = getResources().getDimension(R.dimen.camera_general_toast_vertical_top);
        // Non-fold screens use a different top offset. This value also fixes the toast's top edge
        // in onLayout and its center in getToastPoints.
        if (!activity.isFoldScreen()) {
            toastTopOffset = getResources().getDimension(R.dimen.dp_98);
        }
        tipOffsetX = getResources().getDimension(R.dimen.camera_general_tip_offset_x);
        tipMarginBottom = getResources().getDimension(R.dimen.camera_general_tip_margin_bottom);
        anchorSize = getResources().getDimensionPixelSize(R.dimen.M5);
        // Handler that hides the low-light toast; its pending messages are dropped in
        // onDetachedFromWindow.
        handler = new GroupHandler(this);
        anchorPoints = new AnchorPoint[40];
    }

    /**
     * 检测到暗光做旋转处理
     *
     * @param orientation 传感器角度
     */
    private void rotateDarkToast(int orientation) {
        if (darkToastAnimator != null) {
            darkToastAnimator.cancel(); // 停止旋转动画
        }
        // The animator is kept so a later orientation change can cancel this one before it
        // finishes.
        ViewPropertyAnimator rotator = darkToastAnimator = darkToastView.animate();
        switch (orientation) {
            case 0:
                rotator.rotation(0);
                darkToastAnimator.start();
                break;
            case 90:
                rotator.rotation(-90);
                darkToastAnimator.start();
                break;
            case 180:
                // Going to 180 continues the previous turn. From 90 (rotation -90) it goes on to
                // -180; from 270 (rotation 90) it goes to 180, so each of those changes is a
                // 90-degree turn. Values other than the four angles start no animation.
                if (this.orientation == 90) {
                    rotator.rotation(-180);
                } else {
                    rotator.rotation(180);
                }
                darkToastAnimator.start();
                break;
            case 270:
                rotator.rotation(90);
                darkToastAnimator.start();
                break;
            default:
                break;
        }
    }

    /**
     * 屏幕方向变化时，对tipView进行旋转处理
     *
     * @param orientation 传感器角度
     */
    private void rotateTip(int orientation) {
        PointF[] tipPoints = getTipPoints();
        if (tipAnimator != null) {
            tipAnimator.cancel(); // 停止旋转动画
        }
        ViewPropertyAnimator rotator = tipAnimator = tipView.animate();
        PointF src, dst;
        switch (orientation) {
            // Rotation and translation back to 0 return the tip to where onLayout placed it.
            case 0:
                rotator.rotation(0);
                rotator.translationX(0);
                rotator.translationY(0);
                rotator.start();
                break;
            case 90:
                // 逆时针旋转90
                rotator.rotation(-90);
                // The X offset is the left point's distance from center, which equals the right
                // point's distance, so the tip lands at the right middle. With width 1080, height
                // 1920, tipOffsetX 100, tipMarginBottom 200 and tip height 60, the offset is
                // (540-100, 960-1690) = (440, -730), moving the center from (540, 1690) to (980,
                // 960).
                src = tipPoints[1];
                dst = tipPoints[0];
                rotator.translationX(dst.x - src.x);
                rotator.translationY(src.y - dst.y);
                rotator.start();
                break;
            case 180:
                // 逆时针旋转180
                if (this.orientation == 90) {
                    rotator.rotation(-180);
                } else {
                    rotator.rotation(180);
                }
                rotator.translationX(0);
                rotator.translationY(0);
                rotator.start();
                break;
            case 270:
                // 逆时针旋转270
                rotator.rotation(90);
                // Mirror of the 90 case: in the same example the X offset is 540-980 = -440, so
                // the tip lands at the left middle (100, 960).
                src = tipPoints[2];
                dst = tipPoints[0];
                rotator.translationX(dst.x - src.x);
                rotator.translationY(src.y - dst.y);
                rotator.start();
                break;
            default:
                break;
        }
    }

    /**
     * 屏幕方向变化时，对toastView进行旋转处理
     *
     * @param orientation 传感器角度
     */
    private void rotateToast(int orientation) {
        PointF[] points = getToastPoints();
        if (toastAnimator != null) {
            toastAnimator.cancel(); // 停止旋转动画
        }
        ViewPropertyAnimator rotator = toastAnimator = toastView.animate();
        PointF src, dst;
        switch (orientation) {
            case 0:
                rotator.rotation(0);
                rotator.translationX(0);
                rotator.translationY(0);
                rotator.start();
                break;
            case 90:
                // 逆时针旋转90
                rotator.rotation(-90);
                // Unlike the tip, the toast goes to the left point. With width 1080, height 1920,
                // tipOffsetX 100, toast top 300 and toast height 60, the offset is (100-540,
                // 960-330) = (-440, 630).
                src = points[1];
                dst = points[0];
                rotator.translationX(src.x - dst.x);
                // Non-fold screens set the X target again, shifted by the dp_82 dimension toward
                // the center.
                if (!activity.isFoldScreen()) {
                    rotator.translationX(src.x - dst.x + getResources().getDimensionPixelOffset(R.dimen.dp_82));
                }
                rotator.translationY(src.y - dst.y);
                rotator.start();
                break;
            case 180:
                // 逆时针旋转180
                if (this.orientation == 90) {
                    rotator.rotation(-180);
                } else {
                    rotator.rotation(180);
                }
                rotator.translationX(0);
                rotator.translationY(0);
                rotator.start();
                break;
            case 270:
                // 逆时针旋转270
                rotator.rotation(90);
                // The toast goes to the right point, an X offset of 980-540 = 440 in the same
                // example. On non-fold screens the dp_82 shift is subtracted, again toward the
                // center.
                src = points[2];
                dst = points[0];
                rotator.translationX(src.x - dst.x);
                rotator.translationY(src.y - dst.y);
                if (!activity.isFoldScreen()) {
                    rotator.translationX(src.x - dst.x - getResources().getDimensionPixelOffset(R.dimen.dp_82));
                }
                rotator.start();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputed on each size change and before each rotation, so the points follow the current
     * width and height.
     */
    private void updateCorners() {
        final int width = getWidth();
        final int height = getHeight();
        float l = tipOffsetX;
        float t = height / 2.0f;
        float r = width - tipOffsetX;
        float x = width / 2.0f;
        float y = toastTopOffset;
        float x2 = width / 2.0f;
        float y2 = height - tipMarginBottom;
        corners[0].set(x, y);
        corners[1].set(l, t);
        corners[2].set(r, t);
        corners[3].set(x2, y2);
    }

    public void stopAnchors() {
        for (int i = 0; i < 40; i++) {
            if (anchorPoints[i] != null) {
                anchorPoints[i].stop();
            }
        }
    }

    /**
     * Clears the clip so updateAnchors spawns dots again; running dots are not stopped here, which
     * is left to stopAnchors.
     */
    public void reset() {
        clipRect = null;
        hasAnchors = false;
        invalidate();
    }

    public void setClipRect(Rect clipRect) {
        if (clipRect != null) {
            // The bottom is clamped to this view's height, so a rect reaching 2100 in a 1920-high
            // view is stored with bottom 1920. The values are copied into a field Rect that is
            // reused across calls.
            final int clipBottom = Math.min(clipRect.bottom, getHeight());
            if (this.clipRect == null) {
                this.clipRect = new Rect();
            }
            this.clipRect.left = clipRect.left;
            this.clipRect.top = clipRect.top;
            this.clipRect.right = clipRect.right;
            this.clipRect.bottom = clipBottom;
        } else {
            this.clipRect = null;
            hasAnchors = false;
        }
        invalidate();
    }

    /**
     * Ignored while a clip rectangle is set; with no clip, a null array marks anchors as absent.
     */
    public void updateAnchors(float[] corners) {
        if (clipRect == null) {
            spawnAnchors(corners);
        }
    }

    public void setOrientation(int orientation) {
        // Before the first layout the size and reference points aren't ready, so only the latest
        // request is kept and onLayout replays it.
        if (!laidOut) {
            pendingOrientation = orientation;
            return;
        }
        // Repeating the current orientation does nothing, so repeated sensor angles don't restart
        // animations. The rotate methods read this.orientation as the previous value, which is why
        // it is updated last.
        if (orientation != this.orientation) {
            rotateToast(orientation);
            rotateTip(orientation);
            rotateDarkToast(orientation);
            this.orientation = orientation;
        }
    }

    public void setDarkToastVisible(boolean visible) {
        if (visible) {
            darkToastView.setVisibility(View.VISIBLE);
            // Removing the earlier message first makes each show restart the full 3 s; shows at 0
            // s and 2 s hide at 5 s, not 3 s.
            handler.removeMessages(MSG_HIDE_DARK_TOAST);
            handler.sendEmptyMessageDelayed(MSG_HIDE_DARK_TOAST, TOAST_DURATION_MS);
        } else {
            darkToastView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Drops the pending auto-hide so it can't act on a detached view.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Overrides the frame's placement after super. With width 1080 and a 400-wide toast, the
        // toast spans x 340 to 740 and starts toastTopOffset from the top; the tip is centered
        // with its bottom tipMarginBottom above the bottom edge.
        int l = (int) ((getWidth() - toastView.getWidth()) / 2.0f);
        int t = (int) toastTopOffset;
        int r = l + toastView.getWidth();
        int b = (int) toastTopOffset + toastView.getHeight();
        toastView.layout(l, t, r, b);
        l = (int) ((getWidth() - tipView.getWidth()) / 2.0f);
        t = getHeight() - (int) tipMarginBottom - tipView.getHeight();
        r = l + tipView.getWidth();
        b = getHeight() - (int) tipMarginBottom;
        tipView.layout(l, t, r, b);
        // Only a layout with changed bounds counts, so the replay waits until the view has a real
        // size.
        if (changed && !laidOut) {
            laidOut = true; // 只切换一次
            setOrientation(pendingOrientation);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCorners();
    }

    /**
     * 设置物体提示是否可见
     *
     * @param visible true可见 false不可见
     */
    public void setToastVisible(boolean visible) {
        // Hiding affects the whole group, including the tip and dots, while showing also re-shows
        // the toast view itself.
        if (visible) {
            this.setVisibility(View.VISIBLE);
            toastView.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * ObjectViewGroup专用Handler
     */
    private static class GroupHandler extends WeakHandler<ObjectViewGroup> {

        GroupHandler(ObjectViewGroup viewGroup) {
            super(viewGroup);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull ObjectViewGroup viewGroup) {
            if (msg.what == MSG_HIDE_DARK_TOAST) {  // 提示自动消失
                viewGroup.darkToastView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 扩散动画锚点
     */
    private class AnchorPoint {
        /**
         * Position in this group's layout coordinates, applied as the dot's top margin and start
         * margin.
         */
        float x;
        float y;

        /**
         * Start offset in milliseconds, 0 to 999, so the dots pulse out of step.
         */
        int delay;

        /**
         * True from the animation's start until its end; spawnAnchors reuses only points where
         * this is false.
         */
        boolean visible;
        ImageView imageView;
        /**
         * Each point has its own animation instance, which is reset and reused on every start.
         */
        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anchor_point);

        AnchorPoint() {
            imageView = new ImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(anchorSize, anchorSize);
            imageView.setLayoutParams(params);
            imageView.setImageDrawable(getContext().getDrawable(R.drawable.anchor_point_bg));
            // Each dot's view is added to this group once and stays there; later starts only move
            // it.
            addView(imageView);
            imageView.setAnimation(animation);
        }

        void start() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.setMargins(0, (int) y, 0, 0);
            params.setMarginStart((int) x);
            imageView.setLayoutParams(params);
            // stop clears the animation from the view, so it is reattached here before restarting.
            if (imageView.getAnimation() == null) {
                imageView.setAnimation(animation);
            }
            animation.reset();
            animation.setStartOffset(delay);
            animation.startNow();
            // The listener is installed on every start, replacing the previous one on this
            // animation.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    visible = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    visible = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        void stop() {
            // Skips dots whose animation is already cleared, so repeated calls do nothing further.
            if (imageView != null && imageView.getAnimation() != null) {
                animation.cancel();
                imageView.clearAnimation();
            }
        }
    }
}
