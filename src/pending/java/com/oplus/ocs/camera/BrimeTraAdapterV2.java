/*
 * Adapts the com.oplus.ocs.camera camera-unit implementation to the BrimeTraAdapter contract,
 * forwarding each call to one CameraUnitInterface created in the constructor. Device info and
 * state callbacks are wrapped in CameraDeviceInfoAdapterV2 and CameraStateCallbackAdapterV2 on the
 * way through. Unlike BrimeTraAdapterV1, getAllSupportCameraType is forwarded here, and only
 * preOpenCamera throws.
 */
package com.oplus.ocs.camera;

import android.content.Context;
import android.os.Handler;

import com.oplus.ocs.camera.appinterface.CameraUnitInterface;

import java.util.List;
import java.util.Map;

class BrimeTraAdapterV2 extends BrimeTraAdapter {

    /**
     * Assigned only in the constructor; when it is null, methods return false or null, or skip the
     * call.
     */
    private com.oplus.ocs.camera.appinterface.CameraUnitInterface mBrimeTraInterface = null;

    BrimeTraAdapterV2() {
        mBrimeTraInterface = new com.oplus.ocs.camera.BrimeTraImpl();
    }

    @Override
    public boolean checkAuthenticationPermission(Context context, String caller, int uid) {
        if (mBrimeTraInterface != null) {
            return mBrimeTraInterface.checkAuthenticationPermission(context, caller, uid);
        }
        return false;
    }

    @Override
    public Map<String, List<String>> getAllSupportCameraMode(){
        if(mBrimeTraInterface != null) {
            return mBrimeTraInterface.getAllSupportCameraMode();
        }
        return null;
    }

    @Override
    public List<String> getAllSupportCameraType() {
        if(mBrimeTraInterface != null) {
            // This forwards the type list directly, but it yields null when the interface is
            // absent, so callers must handle a null list.
            return mBrimeTraInterface.getAllSupportCameraType();
        }
        return null;
    }

    @Override
    public CameraDeviceInfoAdapter getCameraDeviceInfo(String cameraId, String caller){
        if(mBrimeTraInterface != null) {
            // The returned device info is wrapped so callers get the shared
            // CameraDeviceInfoAdapter type.
            return new CameraDeviceInfoAdapterV2(mBrimeTraInterface.getCameraDeviceInfo(cameraId, caller));
        }
        return null;
    }

    @Override
    public void initialize(Context context) {
        if (mBrimeTraInterface != null) {
            mBrimeTraInterface.initialize(context);
        }
    }

    @Override
    public boolean isAuthedClient(Context context) {
        if (mBrimeTraInterface != null) {
            return mBrimeTraInterface.isAuthedClient(context);
        }
        return false;
    }

    @Override
    public void openCamera(String cameraId, CameraStateCallback callback, Handler handler){
        if(mBrimeTraInterface != null) {
            // Wrapping the callback converts this interface's camera state events into calls on
            // the caller's CameraStateCallback.
            mBrimeTraInterface.openCamera(cameraId, new CameraStateCallbackAdapterV2(callback), handler);
        }
    }

    @Override
    public void preOpenCamera(Context context) {
        // This always throws a RuntimeException, so pre-opening is unavailable through this
        // adapter too.
        throw new RuntimeException("preOpenCamera Interface don't support! ");
    }

    @Override
    public void release() {
        if (mBrimeTraInterface != null) {
            mBrimeTraInterface.release();
        }
    }
}
