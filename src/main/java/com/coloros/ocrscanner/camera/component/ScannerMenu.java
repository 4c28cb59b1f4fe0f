package com.coloros.ocrscanner.camera.component;

/** The older camera's scan-mode menu; VerticalWheel reports the chosen mode's tag through it. */
public final class ScannerMenu {
    private ScannerMenu() {
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int tag);
    }
}
