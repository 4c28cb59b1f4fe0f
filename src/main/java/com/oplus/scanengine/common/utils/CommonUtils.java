/*
 * Static helpers: a click throttle backed by one shared timestamp, a formatted-string lookup that
 * falls back to the bare template if formatting throws, and a status bar height lookup that yields
 * 0 when absent.
 */
package com.oplus.scanengine.common.utils;

import android.content.Context;

import java.util.UnknownFormatConversionException;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * 默认防重复点击时间间隔
     */
    private static final long DEFAULT_DUPLICATE_TIME = 500L;

    /**
     * Last accepted click time, shared by every caller; it starts at 0, so the first call is
     * normally accepted.
     */
    private static long sLastClickTime;

    /**
     * 判断是否重复多次点击，每次点击之间时间间隔小于500ms视为重复点击
     */
    public static boolean isDuplicateClick() {
        return isDuplicateClick(DEFAULT_DUPLICATE_TIME);
    }

    /**
     * 判断是否重复多次点击，每次点击之间时间间隔小于duplicateTime视为重复点击
     *
     * @param duplicateTime 重复时间基准
     */
    public static boolean isDuplicateClick(long duplicateTime) {
        long curClickTime = System.currentTimeMillis();
        // Rejected clicks leave the stored time unchanged: with 500 ms, clicks at 1000, 1300 and
        // 1600 give accepted, rejected, accepted (600 after 1000).
        if (Math.abs(curClickTime - sLastClickTime) < duplicateTime) {
            return true;
        }
        sLastClickTime = curClickTime;
        return false;
    }

    /**
     * 获取需要格式化的string 转换
     */
    public static String convertXliffString(Context context, int formatId, int dataId) {
        return formatConvert(context, formatId, context.getResources().getString(dataId));
    }

    /**
     * 根据格式串和传递参数,输出字符串
     */
    private static String formatConvert(Context context, int formatId, String data) {
        try {
            return context.getString(formatId, data);
        }catch (UnknownFormatConversionException uf) {
            LogUtils.Companion.d(TAG, "format convert fail and return template string");
            return context.getString(formatId);
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId =
            context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when no such dimension exists, so 0 is returned.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
