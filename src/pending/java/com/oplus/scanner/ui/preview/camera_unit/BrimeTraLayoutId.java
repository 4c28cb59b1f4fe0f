package com.oplus.scanner.ui.preview.camera_unit;

/**
 * The camera unit view layout id, held in a mutable static field.
 */
public final class BrimeTraLayoutId {
    public static int id = R.layout.layout_camera_unit_view;
}
