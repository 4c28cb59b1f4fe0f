/*
 * Text view that takes its line height from its text appearance style when the layout or style
 * sets none directly. Construction wraps the context with ThemeOverlay. applyLineHeightAttrs then
 * checks a theme boolean that defaults to true, looks for a line height in the view's own
 * attributes, and only if it finds none reads the textAppearance id and applies that style's
 * height. setTextAppearance reuses applyLineHeight after the superclass call. Each TypedArray is
 * recycled as soon as its values are read.
 */
package ui.text;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import theme.ThemeAttributes;
import theme.ThemeResources;
import themeoverlay.ThemeOverlay;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context, AttributeSet attrs) {
        // Uses the theme's textViewStyle as the default style attribute, as a plain text view
        // does.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapped context becomes the one getContext returns, so the lookups in
        // applyLineHeightAttrs see the overlay's attributes.
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyLineHeightAttrs(attrs, defStyleAttr, 0);
    }

    /**
     * Reads the style's line height, trying the primary attribute before the compat one; if
     * neither resolves, the current line height is kept.
     */
    private void applyLineHeight(@NonNull Resources.Theme cacheKey, @StyleRes int value) {
        final TypedArray ta = cacheKey.obtainStyledAttributes(value, ResourceIds.TEXT_APPEARANCE_ATTRS);
        final int lineHeight = findFirstValidAttr(getContext(), ta, ResourceIds.TEXT_APPEARANCE_LINE_HEIGHT, ResourceIds.TEXT_APPEARANCE_LINE_HEIGHT_COMPAT);
        ta.recycle();
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    /**
     * A theme without this attribute counts as enabled.
     */
    private static boolean isEnabled(Context context) {
        return ThemeAttributes.resolveBoolean(context, LayoutRes.TEXT_APPEARANCE_LINE_HEIGHT_ENABLED, true);
    }

    @StyleRes
    private static int getLineHeightResId(
            @NonNull Resources.Theme key,
            @Nullable AttributeSet value,
            @AttrRes int values,
            @StyleRes int t) {
        final TypedArray ta =
                key.obtainStyledAttributes(
                        value, ResourceIds.TEXT_VIEW_ATTRS, values, t);
        // Returns -1 when the view has no textAppearance, and the caller then skips it.
        final int real = ta.getResourceId(ResourceIds.TEXT_VIEW_TEXT_APPEARANCE, -1);
        ta.recycle();
        return real;
    }
    private void applyLineHeightAttrs(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final Context context = getContext();
        if (isEnabled(context)) {
            final Resources.Theme cacheKey = context.getTheme();
            if (!hasLineHeightAttr(context, cacheKey, attrs, defStyleAttr, defStyleRes)) {
                final int lineHeightResId = getLineHeightResId(cacheKey, attrs, defStyleAttr, defStyleRes);
                if (lineHeightResId != -1) {
                    applyLineHeight(cacheKey, lineHeightResId);
                }
            }
        }
    }
    /**
     * Returns the first attribute whose size is 0 or more and stops searching there, or -1 if none
     * resolves; e.g. primary missing (-1) and compat 24px gives 24.
     */
    private static int findFirstValidAttr(Context context, @NonNull TypedArray ta, int... i) {
        int bullet = -1;
        for (int a = 0; a < i.length && bullet < 0; a++) {
            bullet = ThemeResources.getDimensionPixelSize(context, ta, i[a], -1);
        }
        return bullet;
    }

    private static boolean hasLineHeightAttr(
            Context context,
            @NonNull Resources.Theme cacheKey,
            @Nullable AttributeSet value,
            @AttrRes int values,
            @StyleRes int t) {
        final TypedArray ta =
                cacheKey.obtainStyledAttributes(
                        value, ResourceIds.TEXT_VIEW_ATTRS, values, t);
        final int lineHeight =
                findFirstValidAttr(
                        context, ta, ResourceIds.TEXT_VIEW_LINE_HEIGHT, ResourceIds.TEXT_VIEW_LINE_HEIGHT_COMPAT);
        ta.recycle();
        // A resolved height of 0 still counts as set, because only -1 means that nothing was
        // found.
        return lineHeight != -1;
    }



    @Override
    public void setTextAppearance(Context context, @StyleRes int resId) {
        super.setTextAppearance(context, resId);
        // Unlike construction, this path does not check for a line height set on the view, so the
        // new appearance's height replaces it.
        if (isEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
