package com.coloros.ocrscanner.utils;

import app.core2.CoreApplication;
import com.oplus.scanner.common.utils.PkgUtils;

/** Feature switches of the older tree's screens. */
public final class FeatureUtils {
    private FeatureUtils() {
    }

    /** Export builds ship without the notes hand-off, so saving to notes is switched off there. */
    public static boolean isNoteDisabled() {
        return PkgUtils.isExport(CoreApplication.Companion.getInstance().getApplication());
    }
}
