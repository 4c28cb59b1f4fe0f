/*
 * Holds the camera unit view layout id from the imported app R class.
 */
package com.oplus.scanner.ui.preview.camera_unit;

import com.coloros.ocrscanner.R;

public final class BrimeTraLayoutId {
    public static int brimeTraPreview = R.layout.layout_camera_unit_view;
}
