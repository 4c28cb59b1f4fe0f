package app.resources;

import com.google.android.material.R;

/**
 * The text attributes that StyledTextView reads: line heights of a text appearance and of the
 * view, each as the platform attribute and then the library's one.
 */
public final class ResourceIds {
    public static final int[] TEXT_APPEARANCE_ATTRS = R.styleable.MaterialTextAppearance;
    public static final int TEXT_APPEARANCE_LINE_HEIGHT = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static final int TEXT_APPEARANCE_LINE_HEIGHT_COMPAT = R.styleable.MaterialTextAppearance_lineHeight;
    public static final int[] TEXT_VIEW_ATTRS = R.styleable.MaterialTextView;
    public static final int TEXT_VIEW_TEXT_APPEARANCE = R.styleable.MaterialTextView_android_textAppearance;
    public static final int TEXT_VIEW_LINE_HEIGHT = R.styleable.MaterialTextView_android_lineHeight;
    public static final int TEXT_VIEW_LINE_HEIGHT_COMPAT = R.styleable.MaterialTextView_lineHeight;
}
