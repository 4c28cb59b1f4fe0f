/*
 * Holds the normal camera preview layout id, resolved from this package's own R class.
 */
package com.oplus.scanner.ui.preview;

public final class PreviewLayoutId {
    public static int id = R.layout.layout_normal_camera_preview;
}
