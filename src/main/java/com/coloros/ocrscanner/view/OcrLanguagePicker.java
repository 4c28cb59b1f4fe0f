/*
 * Shows the current OCR language in this row and, on tap, opens a full-screen popup window holding
 * a three-row number picker whose choice is written back to the row's text and to a
 * LanguageChangeListener. Only one AnimatorSet is tracked at a time. Showing fades the row out and
 * dims the screen in, then raises the arrow level while the drop layout grows. Dismissing runs
 * these the other way and closes the window only when the set ends. Both click handlers ignore
 * taps while a set runs. The detached and restoring flags make the next dismiss or show skip to
 * its end state, and hiding stops repeated dismissals from outside taps.
 */
package com.coloros.ocrscanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.poplist.COUIPopupWindow;

/**
 * OCR语言选择
 *
 */
public class OcrLanguagePicker extends LinearLayout {
    private static final String TAG = "OcrLanguagePicker";

    /**
     * Drawable levels run from 0 to 10000, so a fraction from 0 to 1 times this gives a level; 0.5
     * becomes 5000.
     */
    private static final float LEVEL_SCALE = 10000;
    private static final Interpolator FADE_INTERPOLATOR = new PathInterpolator(0f, 0.33f, 0.66f, 1f);
    private static final Interpolator SLIDE_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);
    /**
     * Durations are in milliseconds; the show set uses FADE_OUT_DURATION for its first fades, and
     * the dismiss set delays its fades by PICKER_SHOW_DURATION.
     */
    private static final long FADE_OUT_DURATION = 160;
    private static final long PICKER_SHOW_DURATION = 250;
    private static final long BACKGROUND_SHOW_DURATION = 250;
    private static final long HEIGHT_EXPAND_DURATION = 500;
    private static final long HEIGHT_COLLAPSE_DURATION = 330;

    private COUIPopupWindow popupWindow;
    private TextView languageText;
    private ImageView arrowView;
    private COUINumberPicker picker;
    private ViewGroup dropLayout;

    /**
     * Copied from the first non-null array given to setLanguageDisplayedValues and indexed
     * directly by picker values.
     */
    private String[] displayedValues;
    private int selectedIndex;
    /**
     * True while detached from the window; tells dismiss to close the window at once instead of
     * waiting for an animation.
     */
    private boolean detached;
    /**
     * True from start to end of a dismiss set, so outside taps do not start another dismiss.
     */
    private boolean hiding;
    /**
     * Set by onRestoreInstanceState; the next showAtLocation jumps its show set to the end state.
     */
    private boolean restoring;

    private LanguageChangeListener languageListener;
    /**
     * The show or dismiss set in flight; cleared when a dismiss set ends.
     */
    private AnimatorSet animatorSet;

    public OcrLanguagePicker(Context context) {
        this(context, null);
    }

    public OcrLanguagePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OcrLanguagePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OcrLanguagePicker(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes
    ) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The window covers the whole screen with clipping off, so its dim background spans the
     * display while the drop layout holds the picker.
     */
    private COUIPopupWindow createPopupWindow(Context context) {
        PickerPopupWindow pickerPopupWindow = new PickerPopupWindow(context);
        pickerPopupWindow.setWidth(DisplayUtils.getScreenWidth());
        pickerPopupWindow.setHeight(DisplayUtils.getScreenHeight());
        pickerPopupWindow.setClippingEnabled(false);
        pickerPopupWindow.setContentView(createPopupView(context));
        pickerPopupWindow.applyBackground();
        return pickerPopupWindow;
    }

    private Animator createFadeAnimator(float from, float to, long duration) {
        final float alpha = to;
        // The start value is applied here because the ObjectAnimator below gets only an end value
        // and starts from the current alpha.
        setAlpha(from);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(
                this, View.ALPHA, alpha
        );
        // Pins the exact end value, including when the set is cut short by end().
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(alpha);
            }
        });
        fadeAnim.setDuration(duration);
        fadeAnim.setInterpolator(FADE_INTERPOLATOR);
        return fadeAnim;
    }

    private Animator createFadeOutAnimator() {
        return createFadeAnimator(1f, 0f, FADE_OUT_DURATION);
    }

    private Animator createFadeInAnimator() {
        return createFadeAnimator(0f, 1f, PICKER_SHOW_DURATION);
    }


    /**
     * Inflates the popup content and caches dropLayout, arrowView and picker, which the animators
     * and setters use.
     */
    private View createPopupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_language_picker_ocr, null);
        dropLayout = popupView.findViewById(R.id.popup_drop_layout);
        arrowView = popupView.findViewById(R.id.popup_ocr_arrow_down);
        arrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a show or dismiss set runs, so sets never overlap.
                if (animatorSet != null && animatorSet.isRunning()) {
                    return;
                }
                dismissPopup();
            }
        });
        picker = popupView.findViewById(R.id.popup_picker);
        picker.setPickerRowNumber(3);
        picker.setOnValueChangedListener(this::onPickerValueChanged);
        return popupView;
    }

    /**
     * newIndex is used as an array position in displayedValues, so picker values must lie in 0 to
     * length minus 1.
     */
    private void onPickerValueChanged(COUINumberPicker numberPicker, int lastIndex, int newIndex) {
        selectedIndex = newIndex;
        languageText.setText(displayedValues[newIndex]);
        if (languageListener != null) {
            languageListener.onLanguageSelected(selectedIndex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        // detached is set first so a later dismiss call skips its animation; ending a running
        // dismiss set here closes the window through its listener.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        languageText = findViewById(R.id.ocr_language_text);
        // Tapping the row toggles the popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatorSet != null && animatorSet.isRunning()) {
                    return;
                }
                if (isPopupShowing()) {
                    dismissPopup();
                } else {
                    showPopup();
                }
            }
        });
        // Built here because the popup needs the inflated row; the setters below use picker, which
        // exists only after this runs.
        popupWindow = createPopupWindow(getContext());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Makes the next show skip its animation.
        restoring = true;
        super.onRestoreInstanceState(state);
    }

    public void setLanguageChangeListener(LanguageChangeListener listener) {
        languageListener = listener;
    }

    public void setLanguageDisplayedValues(String[] values) {
        if (values == null) {
            LogUtils.error(TAG, "setLanguageDisplayedValues values is null");
            return;
        }
        // Only the first array is copied; later calls keep it and ignore the new values.
        if (displayedValues == null) {
            displayedValues = new String[values.length];
            System.arraycopy(values, 0, displayedValues, 0, values.length);
        }
        picker.setDisplayedValues(displayedValues);
    }

    /**
     * displayedValues must already be set, since value indexes it directly.
     */
    public void setLanguageValue(int value) {
        selectedIndex = value;
        picker.setValue(selectedIndex);
        languageText.setText(displayedValues[selectedIndex]);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public void setLanguageRange(int start, int maxValue) {
        picker.setMinValue(start);
        picker.setMaxValue(maxValue);
        // Wrapping is off so the wheel stops at both ends.
        picker.setWrapSelectorWheel(false);
    }

    public void showPopup() {
        // The PickerPopupWindow override starts the show animation after the window appears.
        popupWindow.showAtLocation(this, Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 语言改变回调
     */
    public interface LanguageChangeListener {
        /**
         * position is the picker value that was selected.
         */
        void onLanguageSelected(int position);
    }

    /**
     * Popup window that animates its own show and dismiss and delays the real dismiss until the
     * dismiss set ends.
     */
    private class PickerPopupWindow extends COUIPopupWindow {
        private static final int MIN_ALPHA = 0;
        private static final int MAX_ALPHA = 255;

        /**
         * 153 of 255 gives a 60% black dim.
         */
        private final int backgroundAlpha = 153;
        /**
         * Height of the drop layout when expanded, also the lower edge of the area where touches
         * stay inside.
         */
        private final int popupHeight;
        private final TouchInterceptor touchInterceptor = new TouchInterceptor();
        private final ColorDrawable backgroundDrawable = new ColorDrawable();
        /**
         * Lets ObjectAnimator drive a Drawable's int alpha.
         */
        private final IntProperty<Drawable> alphaProperty = new IntProperty<Drawable>("alpha") {
            @Override
            public Integer get(Drawable drawable) {
                return drawable.getAlpha();
            }

            @Override
            public void setValue(Drawable drawable, int value) {
                drawable.setAlpha(value);
            }
        };

        PickerPopupWindow(Context context) {
            super(context);
            popupHeight = OcrLanguagePicker.this.getResources().getDimensionPixelSize(R.dimen.ocr_popup_height);
        }

        /**
         * The arrow level falls and the drop layout collapses together over 330 ms. After a 250 ms
         * delay the row fades from 0 back to 1 and the background fades to 0, both over 250 ms, so
         * the set lasts 500 ms.
         */
        private AnimatorSet createDismissAnimator() {
            AnimatorSet set = new AnimatorSet();
            Animator fadeOutAnim = OcrLanguagePicker.this.createFadeInAnimator();
            Animator bgFadeOutAnim = createDrawableFadeOutAnimator(getBackground());
            Animator dimOutAnim = createArrowLevelDownAnimator();
            Animator collapseAnim = createCollapseAnimator(dropLayout);
            set.play(dimOutAnim).with(collapseAnim);
            set.play(fadeOutAnim).with(bgFadeOutAnim).after(PICKER_SHOW_DURATION);
            return set;
        }

        /**
         * The row fades to 0 while the background fades in over 160 ms. Then the arrow level rises
         * and the drop layout expands over 500 ms, 660 ms in all.
         */
        private AnimatorSet createShowAnimator() {
            AnimatorSet set = new AnimatorSet();
            Animator fadeInAnim = OcrLanguagePicker.this.createFadeOutAnimator();
            Animator bgFadeInAnim = createDrawableFadeInAnimator(getBackground());
            Animator dimInAnim = createArrowLevelUpAnimator();
            Animator expandAnim = createExpandAnimator(dropLayout);
            set.play(fadeInAnim).with(bgFadeInAnim);
            set.play(dimInAnim).with(expandAnim).after(fadeInAnim);
            return set;
        }

        private Animator createDrawableAlphaAnimator(
            final Drawable drawable, int from, int to, long duration
        ) {
            // The start alpha is applied now because the animator gets only an end value.
            drawable.setAlpha(from);
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(
                    drawable, alphaProperty, to
            );
            final int alpha = to;
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    drawable.setAlpha(alpha);
                }
            });
            alphaAnim.setInterpolator(FADE_INTERPOLATOR);
            alphaAnim.setDuration(duration);
            return alphaAnim;
        }

        private Animator createDrawableFadeOutAnimator(Drawable drawable) {
            return createDrawableAlphaAnimator(drawable, drawable.getAlpha(), MIN_ALPHA,
                    BACKGROUND_SHOW_DURATION);
        }

        /**
         * Arguments are evaluated before the call, so the target is the alpha the drawable already
         * had (153 after applyBackground), and only then is it reset to 0.
         */
        private Animator createDrawableFadeInAnimator(Drawable drawable) {
            return createDrawableAlphaAnimator(drawable, MIN_ALPHA, drawable.getAlpha(),
                    FADE_OUT_DURATION);
        }

        private Animator createArrowLevelDownAnimator() {
            return createValueFadeAnimator(1f, 0f, HEIGHT_COLLAPSE_DURATION);
        }

        private Animator createArrowLevelUpAnimator() {
            return createValueFadeAnimator(0f, 1f, HEIGHT_EXPAND_DURATION);
        }

        /**
         * Passes each animated value to applyDimLevel and applies the exact end value when it
         * ends.
         */
        private Animator createValueFadeAnimator(float from, float to, long duration) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            final float value = to;
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyDimLevel(value);
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object v = animation.getAnimatedValue();
                    if (v != null) {
                        applyDimLevel((float) v);
                    }
                }
            });
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(SLIDE_INTERPOLATOR);
            return valueAnimator;
        }

        /**
         * Resizes target by rewriting its layout height and requesting layout each frame; toHeight
         * is set again at the end so an early end() still lands on it.
         */
        private Animator createHeightAnimator(
            final View target, int fromHeight, final int toHeight, long duration
        ) {
            ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.getLayoutParams().height = toHeight;
                    target.requestLayout();
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue();
                    if (value != null) {
                        target.getLayoutParams().height = (int) value;
                        target.requestLayout();
                    }
                }
            });
            animator.setInterpolator(SLIDE_INTERPOLATOR);
            animator.setDuration(duration);
            return animator;
        }

        private Animator createCollapseAnimator(final View target) {
            return createHeightAnimator(target, popupHeight, 0, HEIGHT_COLLAPSE_DURATION);
        }

        private Animator createExpandAnimator(final View target) {
            return createHeightAnimator(target, 0, popupHeight, HEIGHT_EXPAND_DURATION);
        }

        /**
         * Runs again on each show, because the dismiss set leaves the drawable at alpha 0.
         */
        private void applyBackground() {
            backgroundDrawable.setColor(Color.BLACK);
            backgroundDrawable.setAlpha(backgroundAlpha);
            setBackgroundDrawable(backgroundDrawable);
        }

        private void applyDimLevel(float alpha) {
            if (arrowView != null) {
                // Example: 0.25 gives level 2500.
                arrowView.getDrawable().setLevel((int) (alpha * LEVEL_SCALE));
            }
        }

        private void configureWindow() {
            LogUtils.verbose(TAG, "updatePopupWindow");
            setTouchInterceptor(touchInterceptor);
            // Animation style 0 turns off the window's own animation, leaving only the
            // AnimatorSets.
            setAnimationStyle(0);
        }

        @Override
        public void dismiss() {
            // Ending a running set jumps it to its final values and fires its listener.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }
            animatorSet = createDismissAnimator();
            // When detached, the listener gets no popup and does not dismiss; the window is closed
            // here instead, and the set is ended so views reach their final state.
            animatorSet.addListener(new ShowHideListener(detached ? null : this, false));
            animatorSet.start();
            if (detached) {
                detached = false;
                super.dismiss();
                animatorSet.end();
            }
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // The background is reset to alpha 153 before the show set reads it as its fade-in
            // target.
            super.showAtLocation(parent, gravity, x, y);
            configureWindow();
            applyBackground();
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.end();
            }
            animatorSet = createShowAnimator();
            animatorSet.addListener(new ShowHideListener(detached ? null : this, true));
            animatorSet.start();
            if (restoring) {
                restoring = false;
                animatorSet.end();
            }
        }

        /**
         * When a dismiss set ends, clears hiding and animatorSet and, if it holds a popup, calls
         * the base dismiss that actually closes the window; show sets need no cleanup.
         */
        private class ShowHideListener extends AnimatorListenerAdapter {
            private final COUIPopupWindow popup;
            private final boolean showing;

            ShowHideListener(COUIPopupWindow popup, boolean showing) {
                this.popup = popup;
                this.showing = showing;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.debug(TAG, "AnimSetListener onAnimationEnd mShow:" + showing);
                if (!showing) {
                    hiding = false;
                    animatorSet = null;
                    if (popup != null) {
                        // Base class dismiss, bypassing the animated override.
                        PickerPopupWindow.super.dismiss();
                    }
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils.debug(TAG, "AnimSetListener onAnimationStart mShow:" + showing);
                // hiding is true only while a dismiss set runs.
                hiding = !showing;
            }
        }

        private class TouchInterceptor implements OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down press above the panel, or at or below popupHeight, counts as outside;
                // with popupHeight 600, y = 700 dismisses. The event is consumed even while
                // hiding.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && (((int) event.getY() < 0) || ((int) event.getY() >= popupHeight))) {
                    if (!hiding) {
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        }
    }
}
