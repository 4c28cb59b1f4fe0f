package com.oplus.docscanner.common.utils;

import android.content.Context;

/**
 * 尺寸转换.
 */

public class DensityUtil {
    /**
     * dp转换px.
     *
     * @param context 上下文
     * @param dp      dp值
     * @return px值
     */
    public static int dpToPx(Context context, int dp) {
        if (dp == 0) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest for non-negative input: 3 dp at density
        // 2.75 is 8.25, which gives 8.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转换dp.
     *
     * @param context 上下文
     * @param px      px值
     * @return dp值
     */
    public static int pxToDp(Context context, int px) {
        if (px == 0) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }
}
