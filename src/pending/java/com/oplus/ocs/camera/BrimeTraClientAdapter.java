/*
 * Wraps one of two BrimeTra adapter versions and passes each camera call on to it. The constructor
 * picks the version through Util.isOldSdk(): V1 when BrimeTraImpl cannot be loaded, V2 otherwise.
 * Each forwarding method checks the adapter for null first; in that case it returns false or null,
 * or does nothing. A separate static check decides device support from a fixed model list or, on
 * the newer SDK, from the camera config helper.
 */
package com.oplus.ocs.camera;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.oplus.ocs.camera.producer.info.CameraConfigHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class BrimeTraClientAdapter {

    private static final String TAG = "BrimeTraClientAdapter";
    /**
     * Assigned only in the constructor. Both branches assign a newly created adapter, so the
     * version is fixed for the life of this object.
     */
    private BrimeTraAdapter mBrimeTraAdapter = null;

    BrimeTraClientAdapter() {
        if (Util.isOldSdk()) {
            mBrimeTraAdapter = new BrimeTraAdapterV1();
        } else {
            mBrimeTraAdapter = new BrimeTraAdapterV2();
        }
    }

    /**
     * 判断设备是否支持cameraUnit功能
     * @return true:支持;false:不支持
     */
    public static boolean isDeviceSupportBrimeTra() {
        boolean isSupportBrimetra;
        try {
            // A listed model returns true at once, even on the old SDK, and the config helper is
            // never called. For example, Build.MODEL "CPH2437" gives true.
            if (Arrays.asList(Util.SUPPORT_MODEL_LIST).contains(Build.MODEL)) {
                return true;
            }
            // An unlisted model is supported only on the new SDK and only when the config helper
            // agrees. The && skips the helper call entirely on the old SDK.
            isSupportBrimetra = !Util.isOldSdk() && CameraConfigHelper.isSupportBrimeTra();
        } catch (NoSuchMethodError error) {
            isSupportBrimetra = false;
            Log.w(TAG, "isSupportBrimeTra, not support brimetra because it is not in the device list", error);
        }
        return isSupportBrimetra;
    }

    /**
     * 检测调用者是否有相应权限
     * @return true:有权限;false:无权限
     */
    public boolean checkAuthenticationPermission(Context context, String packageName, int profileId) {
        // If there is no adapter, this denies permission by returning false rather than throwing.
        if (mBrimeTraAdapter != null) {
            return mBrimeTraAdapter.checkAuthenticationPermission(context, packageName, profileId);
        }
        return false;
    }
    /**
     * 获取所有支持的相机模式
     * @return 相机模式信息，未初始化适配器时返回null
     */
    public Map<String, List<String>> getAllSupportCameraMode() {
        if (mBrimeTraAdapter != null) {
            return mBrimeTraAdapter.getAllSupportCameraMode();
        }
        return null;
    }

    /**
     * 获取所有支持的相机类型
     * @return 相机类型 list
     */
    public List<String> getAllSupportCameraType() {
        if (mBrimeTraAdapter != null) {
            return mBrimeTraAdapter.getAllSupportCameraType();
        }
        return null;
    }

    /**
     * 获取相应的相机信息
     * @param cameraMode 相机模式
     * @param cameraType 相机类型
     * @return 要获取的相机信息 CameraDeviceInfo
     */
    public CameraDeviceInfoAdapter getCameraDeviceInfo(String cameraMode, String cameraType) {
        if (mBrimeTraAdapter != null) {
            return mBrimeTraAdapter.getCameraDeviceInfo(cameraMode, cameraType);
        }
        return null;
    }

    /**
     * 初始化相机适配器
     *
     */
    public void initialize(Context context) {
        if (mBrimeTraAdapter != null) {
            mBrimeTraAdapter.initialize(context);
        }
    }

    /**
     * 鉴权接口
     * @return 允许：true;未允许：false
     */
    public boolean isAuthedClient(Context context) {
        if (mBrimeTraAdapter != null) {
            return mBrimeTraAdapter.isAuthedClient(context);
        }
        return false;
    }

    /**
     * 打开相机
     * @param cameraId 当前相机ID
     * @param callback 相机状态回调
     * @param powerManagerHandler 回调所在的Handler
     */
    public void openCamera(String cameraId,
            CameraStateCallback callback, Handler powerManagerHandler) {
        if (mBrimeTraAdapter != null) {
            // The callback and handler are passed on unchanged, so callbacks arrive on whatever
            // thread powerManagerHandler belongs to.
            mBrimeTraAdapter.openCamera(cameraId, callback, powerManagerHandler);
        }
    }

    public void preOpenCamera(Context context) {
    }

    public void release() {
        if (mBrimeTraAdapter != null) {
            mBrimeTraAdapter.release();
        }
    }
}
