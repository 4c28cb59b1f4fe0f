/*
 * Holds the preview view's id in a public, reassignable static field.
 */
package com.oplus.scanner.ui.preview;

public final class PreviewViewId {
    public static int id = R.id.preview_view;
}
