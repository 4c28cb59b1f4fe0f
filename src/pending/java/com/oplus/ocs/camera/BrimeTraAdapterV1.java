/*
 * Adapts the older com.coloros.ocs.camera camera-unit implementation to the BrimeTraAdapter
 * contract by forwarding each call to one CameraUnitInterface built in the constructor. Device
 * info and state callbacks cross the boundary wrapped in CameraDeviceInfoAdapterV1 and
 * CameraStateCallbackAdapterV1. Two operations this interface lacks throw instead of forwarding.
 */
package com.oplus.ocs.camera;

import android.content.Context;
import android.os.Handler;

import com.coloros.ocs.camera.CameraUnitInterface;

import java.util.List;
import java.util.Map;

class BrimeTraAdapterV1 extends BrimeTraAdapter  {

    /**
     * Assigned only in the constructor; each method checks it for null and then returns false or
     * null, or does nothing.
     */
    private CameraUnitInterface mBrimeTraInterface = null;

    BrimeTraAdapterV1() {
        mBrimeTraInterface = new com.coloros.ocs.camera.impl.BrimeTraImpl();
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
        // This always throws a RuntimeException and never returns null, so callers must use
        // getAllSupportCameraMode with this adapter.
        throw new RuntimeException("Interface don't support! Use Map<String, List<String>> getAllSupportCameraMode() to replace.");
    }

    @Override
    public CameraDeviceInfoAdapter getCameraDeviceInfo(String cameraId, String caller){
        if(mBrimeTraInterface != null) {
            // The raw device info is wrapped so callers only see the CameraDeviceInfoAdapter type.
            return new CameraDeviceInfoAdapterV1(mBrimeTraInterface.getCameraDeviceInfo(cameraId, caller));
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
            // The caller's callback is wrapped so events from the older interface reach it through
            // CameraStateCallbackAdapterV1.
            mBrimeTraInterface.openCamera(cameraId, new CameraStateCallbackAdapterV1(callback), handler);
        }
    }

    @Override
    public void preOpenCamera(Context context) {
        // This always throws a RuntimeException, so callers must not pre-open through this
        // adapter.
        throw new RuntimeException("preOpenCamera Interface don't support! ");
    }

    @Override
    public void release() {
        if (mBrimeTraInterface != null) {
            mBrimeTraInterface.release();
        }
    }
}
