/*
 * Holds camera helpers: a fixed list of device models, two converters for parameter key names, and
 * an SDK check that looks up a class. The converters map between CameraParameter (version 2.0)
 * names and CameraParameterV1 (version 1.0) names for the same eight parameters, in the same
 * order. A key that matches none of them is returned unchanged.
 */
package com.oplus.ocs.camera;

import android.text.TextUtils;

class Util {
    /**
     * Compared with Build.MODEL through List.contains, which is an exact, case-sensitive string
     * match. A model in this list counts as supported whatever the SDK.
     */
    protected static final String[] SUPPORT_MODEL_LIST = {
        "PGT110", "CPH2437", "CPH2439", "PGU110", "PHM110", "PGX110", "PGW110", "PGIM10", "PGEM10", "PGJM10", "CPH2359",
        "PGAM10", "CPH2357", "PFZM10", "PGBM10", "PFFM20", "CPH2305", "PFEM10", "CPH2307", "PFFM10", "PEUM00", "CPH2371",
        "PGFM10", "CPH2293", "PFDM00", "PFJM10", "PFCM00", "PERM10", "PEYM00", "CPH2237", "CPH2235", "PEQM00", "CPH2251",
        "PEPM00", "CPH2249", "PENM00", "PDPM00", "CPH2247", "PEEM00", "PEDM00", "CPH2173", "CPH2199", "PDEM10", "PDET10",
        "A101OP", "PEXM00", "PEGM10", "PEGT10", "PDRM00", "CPH2207", "CPH2159", "PDNM00", "PEGT00", "PEGM00", "CPH2145",
        "PDST00", "PDSM00", "CPH2201", "CPH2005", "CPH2025", "PDEM30", "CPH2023"
    };

    /**
     * 将cameraUnit2.0版本的参数的key转换为1.0版本key
     *
     * @param key 需要转换的key
     * @return 转换结果
     */
    public static String convertParameterKeyToV1(String key) {
        // Checks run in order and the first match returns. TextUtils.equals accepts null without
        // throwing, so a null key does not cause an exception here.
        if (TextUtils.equals(key, CameraParameter.FLASH_MODE.getKeyName())) {
            return CameraParameterV1.FLASH_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.ZOOM_RATIO.getKeyName())) {
            return CameraParameterV1.ZOOM_RATIO.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.FOCUS_MODE.getKeyName())) {
            return CameraParameterV1.FOCUS_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.AF_REGIONS.getKeyName())) {
            return CameraParameterV1.AF_REGIONS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.AE_REGIONS.getKeyName())) {
            return CameraParameterV1.AE_REGIONS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.VIDEO_FPS.getKeyName())) {
            return CameraParameterV1.VIDEO_FPS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.VIDEO_STABILIZATION_MODE.getKeyName())) {
            return CameraParameterV1.VIDEO_STABILIZATION_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameter.VIDEO_3HDR_MODE.getKeyName())) {
            return CameraParameterV1.VIDEO_3HDR_MODE.getKeyName();
        }
        // Any other key is returned as given; for example, a V2 key outside these eight, or a key
        // already in V1 form, comes back unchanged.
        return key;
    }

    /**
     * 将cameraUnit1.0版本的参数的key转换为2.0版本key
     *
     * @param key 需要转换的key
     * @return 转换结果
     */
    public static String convertParameterKeyToV2(String key) {
        // Same eight parameters in the same order as convertParameterKeyToV1, with the roles of
        // the two enums swapped.
        if (TextUtils.equals(key, CameraParameterV1.FLASH_MODE.getKeyName())) {
            return CameraParameter.FLASH_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.ZOOM_RATIO.getKeyName())) {
            return CameraParameter.ZOOM_RATIO.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.FOCUS_MODE.getKeyName())) {
            return CameraParameter.FOCUS_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.AF_REGIONS.getKeyName())) {
            return CameraParameter.AF_REGIONS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.AE_REGIONS.getKeyName())) {
            return CameraParameter.AE_REGIONS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.VIDEO_FPS.getKeyName())) {
            return CameraParameter.VIDEO_FPS.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.VIDEO_STABILIZATION_MODE.getKeyName())) {
            return CameraParameter.VIDEO_STABILIZATION_MODE.getKeyName();
        }
        if (TextUtils.equals(key, CameraParameterV1.VIDEO_3HDR_MODE.getKeyName())) {
            return CameraParameter.VIDEO_3HDR_MODE.getKeyName();
        }
        // A key with no V2 counterpart listed here is returned as it was passed in.
        return key;
    }

    /**
     *  判断是旧的sdk还是新的sdk
     *
     * @return 旧的sdk返回true, 新的sdk返回false
     */
    public static boolean isOldSdk() {
        try {
            // Class.forName loads and initializes the class through the caller's class loader. If
            // it succeeds, the newer SDK is present and the method returns false.
            Class.forName("com.oplus.ocs.camera.BrimeTraImpl");
        } catch (ClassNotFoundException e) {
            // The missing class is the only sign of the old SDK. The result is not cached, so each
            // call repeats the lookup, including the call in each BrimeTraClientAdapter
            // constructor.
            return true;
        }
        return false;
    }

}
