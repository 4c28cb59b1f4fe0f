package theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

/** Theme-dependent resource reads, as the Material library does them. */
public final class ThemeResources {
    /** The dimension at index of the typed array (a theme attribute it names is resolved), or defaultValue. */
    public static int getDimensionPixelSize(Context context, TypedArray attributes, int index, int defaultValue) {
        return MaterialResources.getDimensionPixelSize(context, attributes, index, defaultValue);
    }
}
