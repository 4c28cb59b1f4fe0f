// Stand-in for the backup SDK's ProgressHelper (the system backup app's plugin SDK, not served by
// any registry): puts a plugin's progress and result into the bundle it hands the host.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public final class ProgressHelper {
    public static final String MAX_COUNT = "max_count";
    public static final String COMPLETED_COUNT = "completed_count";
    public static final String BR_RESULT = "br_result";
    public static final String PREVIEW_DATA_SIZE = "preview_data_size";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_TYPE = "error_type";
    public static final String ERROR_DESC = "error_desc";

    private ProgressHelper() {
    }

    public static void putMaxCount(Bundle bundle, int count) {
        bundle.putInt(MAX_COUNT, count);
    }

    public static void putCompletedCount(Bundle bundle, int count) {
        bundle.putInt(COMPLETED_COUNT, count);
    }

    /** 1 success, 2 failed, 3 cancelled. */
    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(BR_RESULT, result);
    }

    public static void putPreviewDataSize(Bundle bundle, long size) {
        bundle.putLong(PREVIEW_DATA_SIZE, size);
    }

    public static void putFailedInfo(Bundle bundle, int code, String type, String desc) {
        bundle.putInt(ERROR_CODE, code);
        bundle.putString(ERROR_TYPE, type);
        bundle.putString(ERROR_DESC, desc);
    }

}
