/*
 * Static pass-through helpers that resolve a color state list or a drawable by resource id through
 * AndroidX compat classes.
 */
package app.ui.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public final class CompatResources {

    /**
     * Returns the result of ContextCompat unchanged and adds no caching or fallback of its own.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Drawables resolve through AppCompat's resource manager, while colors above go through ContextCompat.
        return AppCompatResources.getDrawable(context, resId);
    }
}
