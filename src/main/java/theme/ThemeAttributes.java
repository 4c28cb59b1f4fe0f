package theme;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

/** Theme attribute reads, as the Material library does them. */
public final class ThemeAttributes {
    /** The boolean the theme gives attr, or defaultValue when the theme does not set it. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
