package text.span;

import android.text.Layout;

/**
 * A span that lays out its content as columns of nested layouts (a markdown table row).
 * SpanClickMovementMethod reads it to forward clicks into the nested layouts.
 */
public interface LayoutSpan {
    /** The nested layout of the column that holds x (layout coordinates), or null. */
    Layout getLayoutAt(int x);

    int getColumnWidth();
}
