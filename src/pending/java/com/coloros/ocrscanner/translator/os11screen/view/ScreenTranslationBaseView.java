/*
 * A base view that reads the screen width and a status-bar offset once, at construction, and
 * offers helpers for subclasses. It can draw a drawable resource into a new bitmap through one
 * reused Canvas and create a typeface by family name. It routes the back key to an overridable
 * onBack hook and provides a chaining builder around a ValueAnimator.
 */
package com.coloros.ocrscanner.translator.os11screen.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.f_2;

import com.coloros.ocrscanner.translator.os11screen.ScreenTranslationState;
import com.coloros.ocrscanner.utils.ScreenUtils;

public class ScreenTranslationBaseView extends View {

    /**
     * Zero when ScreenTranslationState.statusBarVisible was false at construction; it is not
     * updated if that flag changes later.
     */
    protected int statusBarHeight;
    protected int screenWidth;
    /**
     * Created lazily and reused by every loadDrawableBitmap call. After releaseCanvas, the next
     * call creates a new one.
     */
    private Canvas canvas;

    public ScreenTranslationBaseView(Context context) {
        super(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        if (ScreenTranslationState.statusBarVisible) {
            statusBarHeight = ScreenUtils.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
    }

    protected void releaseCanvas() {
        canvas = null;
    }

    protected Bitmap loadDrawableBitmap(int drawableId) {
        Drawable drawable = f_2.b().c(getContext(), drawableId);
        // mutate() keeps this drawable's state apart from other users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = androidx.core.graphics.drawable.c_2.r(drawable).mutate();
        }
        // The bitmap matches the drawable's intrinsic size; for example, a 24 by 24 drawable gives
        // a 24 by 24 ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        if (canvas == null) {
            canvas = new Canvas();
        }
        canvas.setBitmap(bitmap);
        // The canvas now has the bitmap's dimensions, so these bounds make the drawable fill the
        // whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    protected Typeface getOppoSansTypeface() {
        return Typeface.create("OPPOSans 2.0", Typeface.NORMAL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Because the default onBack does nothing, back has no
        // effect unless a subclass overrides it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onBack() {
    }

    /**
     * An inner class, so each instance is tied to its view. Every setter returns the builder for
     * chaining, start runs the animator immediately, and getAnimator exposes it so callers can
     * cancel or query it later.
     */
    protected class AnimatorBuilder {
        ValueAnimator animator;

        public AnimatorBuilder(int... existing) {
            animator = ValueAnimator.ofInt(existing);
        }

        public AnimatorBuilder(float... existing) {
            animator = ValueAnimator.ofFloat(existing);
        }

        public AnimatorBuilder addListener(Animator.AnimatorListener listener) {
            animator.addListener(listener);
            return this;
        }

        public AnimatorBuilder addUpdateListener(
                ValueAnimator.AnimatorUpdateListener updateListener) {
            animator.addUpdateListener(updateListener);
            return this;
        }

        public ValueAnimator getAnimator() {
            return animator;
        }

        public AnimatorBuilder setDuration(long duration) {
            animator.setDuration(duration);
            return this;
        }

        public AnimatorBuilder setInterpolator(TimeInterpolator value) {
            animator.setInterpolator(value);
            return this;
        }

        public AnimatorBuilder setRepeatCount(int value) {
            animator.setRepeatCount(value);
            return this;
        }

        public AnimatorBuilder setRepeatMode(int value) {
            animator.setRepeatMode(value);
            return this;
        }

        public AnimatorBuilder start() {
            animator.start();
            return this;
        }
    }
}
