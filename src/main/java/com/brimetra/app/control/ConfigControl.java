/*
 * Keeps one process-wide camera configuration: camera type, capture mode, fps range, video size,
 * stabilization, flash and aspect ratio. The switch and set methods change several fields together
 * and check the camera-type-to-modes map given by setSupportedCameraModes. Camera and
 * stabilization changes are reported through the RecordingListener, so setListener must be called
 * before them. The 60 fps defaults depend on ConfigProvider having loaded the device's ranges.
 */
package com.brimetra.app.control;

import app.camera2.RecordingListener;

import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import camera.util.CameraLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConfigControl {
    private String mCurrentCameraType = null;
    private String mMode = null;
    private Range<Integer> mFpsValue = null;
    private String mAssistMode = null;
    private String mStableState = null;
    private Size mDef = null;
    private String mFlashMode = "off";
    /**
     * Reset to 0 on every camera or stabilization change; isHighFrameRate treats 1 in video mode
     * as a high-rate state.
     */
    private int mStateIndex = 0;
    /**
     * Maps a camera type such as "rear_sat" to the capture modes it supports. It is null until
     * setSupportedCameraModes runs, and while null every isModeSupportedFor check fails.
     */
    private Map<String, List<String>> mSupportCameraMode = null;
    private RatioValue mRatio = null;
    private RecordingListener mListener = null;
    private boolean mIsCameraChanged = false;
    private List<String> mSupportCaptureMode = null;

    /**
     * Runs once through InstanceHolder. The mode map is still null here, so setDefaults cannot
     * pick rear_sat and leaves rear_main.
     */
    private ConfigControl() {
        mSupportCaptureMode = new LinkedList<>();
        setDefaults();
    }

    public static ConfigControl getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The "video_mode" set here does not last: setToPhotoDefault always ends with mMode as
     * "photo_mode", and may move the camera to rear_sat with "video_stabilization".
     */
    private void setDefaults() {
        mCurrentCameraType = "rear_main";
        mMode = "video_mode";
        mAssistMode = "off";
        mFpsValue = new Range<>(30, 30);
        mDef = new Size(1920, 1080);
        mRatio = RatioValue.RATIO_4_3;
        mStableState = "OFF";
        mFlashMode = "off";
        mStateIndex = 0;
        setToPhotoDefault();
    }

    /**
     * Fps moves to 60-60 only if the last loaded device range reaches 60; otherwise the previous
     * range stays, such as a front camera's 30-30. Stabilization and ratio are kept.
     */
    private void resetRearMainDefault() {
        if (ConfigProvider.supportsHighFps())
            mFpsValue = new Range<>(60, 60);
        mDef = new Size(1920, 1080);
        mAssistMode = "off";
        mCurrentCameraType = "rear_main";
        mFlashMode = "off";
        mStateIndex = 0;
    }

    private void resetFrontMainDefault() {
        mFpsValue = new Range<>(30, 30);
        mAssistMode = "off";
        mCurrentCameraType = "front_main";
        mFlashMode = "off";
        mStateIndex = 0;
        mStableState = "OFF";
    }

    private void setToPhotoDefault() {
        CameraLog.info("ConfigControl", "setToPhotoDefault");
        mMode = "photo_mode";
        mAssistMode = "off";
        mRatio = RatioValue.RATIO_4_3;
        mStableState = "OFF";
        // Checked after mMode has become "photo_mode", so it asks whether rear_sat supports photo
        // mode.
        if (isRearSatSupported()) {
            if (!"rear_sat".equals(mCurrentCameraType)) {
                mCurrentCameraType = "rear_sat";
                mAssistMode = "off";
                mStableState = "video_stabilization";
                mStateIndex = 0;
                mIsCameraChanged = true;
            } else
                mIsCameraChanged = false;
        } else if (!"rear_main".equals(mCurrentCameraType)) {
            mCurrentCameraType = "rear_main";
            mIsCameraChanged = true;
        } else
            mIsCameraChanged = false;
    }

    /**
     * A camera type missing from the map counts as unsupported, so ("rear_wide", "photo_mode")
     * with no "rear_wide" key returns false.
     */
    private boolean isModeSupportedFor(String cameraType, String mode) {
        return mSupportCameraMode != null
                && mSupportCameraMode.get(cameraType) != null
                && mSupportCameraMode.get(cameraType).contains(mode);
    }

    public boolean isHighFrameRate() {
        // && binds before ||, so this is true for state index 1 in video mode, or for any fps
        // upper bound above 30. For example, 60-60 in photo mode is high and 30-30 is not.
        return 1 == mStateIndex && TextUtils.equals("video_mode", mMode)
                || mFpsValue != null && mFpsValue.getUpper() > 30;
    }

    // true when the rear wide camera can not be used in the current state
    public boolean isWideCameraBlocked() {
        return TextUtils.equals("video_stabilization", mStableState)
                && TextUtils.equals("video_mode", mMode)
                || !isModeSupportedFor("rear_wide", mMode);
    }

    /**
     * rear_main goes to rear_wide when allowed, else to rear_sat if rear_sat supports the mode.
     * rear_wide goes to rear_sat or back to rear_main, rear_sat returns to rear_main, and any
     * other type is handed to switchFacing. false means nothing changed.
     */
    public boolean switchRearCamera() {
        CameraLog.info("ConfigControl", "changeAngle, mCurrentCameraType: " + mCurrentCameraType + ", mMode: " + mMode);
        // cycles through the rear cameras; any other camera switches facing
        if ("rear_main".equals(mCurrentCameraType)) {
            if (isWideCameraBlocked() && isModeSupportedFor("rear_sat", mMode)) {
                // Moving to rear_sat is refused while isHighFrameRate holds, so with a 60-60 range
                // the camera stays rear_main.
                if (isHighFrameRate() && null != mListener) return false;
                mCurrentCameraType = "rear_sat";
                mAssistMode = "off";
                mStableState = "video_stabilization";
                mStateIndex = 0;
                mListener.onFileSaved(mCurrentCameraType);
            } else if (!isWideCameraBlocked()) {
                mCurrentCameraType = "rear_wide";
                mAssistMode = "off";
                mFlashMode = "off";
                mStateIndex = 0;
                mDef = new Size(1920, 1080);
                mListener.onFileSaved(mCurrentCameraType);
            } else {
                return false;
            }
        } else if ("rear_wide".equals(mCurrentCameraType)) {
            if (isModeSupportedFor("rear_sat", mMode)) {
                mCurrentCameraType = "rear_sat";
                mAssistMode = "off";
                mStableState = "video_stabilization";
                mStateIndex = 0;
            } else {
                mCurrentCameraType = "rear_main";
            }
            mListener.onFileSaved(mCurrentCameraType);
        } else if ("rear_sat".equals(mCurrentCameraType)) {
            mCurrentCameraType = "rear_main";
            mStateIndex = 0;
            mListener.onFileSaved(mCurrentCameraType);
        } else {
            switchFacing();
        }
        return true;
    }

    /**
     * From front_main it always returns to the rear_main defaults. From any other type it moves to
     * front_main only when the map lists front_main with the current mode, and returns false
     * otherwise.
     */
    public boolean switchFacing() {
        CameraLog.info("ConfigControl", "changeFacing, mCurrentCameraType: " + mCurrentCameraType);
        if ("front_main".equals(mCurrentCameraType)) {
            resetRearMainDefault();
            mListener.onFileSaved(mCurrentCameraType);
            return true;
        }
        if (null != mSupportCameraMode && null != mSupportCameraMode.get("front_main")) {
            if (!mSupportCameraMode.get("front_main").contains(mMode)) {
                return false;
            } else {
                resetFrontMainDefault();
                mListener.onFileSaved(mCurrentCameraType);
                return true;
            }
        }
        return false;
    }

    public boolean setFlashMode(String flash) {
        // Only non-off values are restricted: they are refused just in video mode with
        // super_stabilization on rear_wide, while "off" is always taken. Every accepted change
        // also turns the assist mode off.
        if ("off".equals(flash) ||
                !("video_mode".equals(mMode) &&
                        "super_stabilization".equals(mStableState) &&
                        "rear_wide".equals(mCurrentCameraType))) {
            mFlashMode = flash;
            mAssistMode = "off";
            return true;
        }
        return false;
    }

    public void setStabilization(String stab) {
        // A null or unchanged value does nothing, including no listener call.
        if (null != stab && !stab.equals(mStableState)) {
            mStableState = stab;
            if ("super_stabilization".equals(mStableState)) {
                mAssistMode = "off";
                mDef = new Size(1920, 1080);
                if (ConfigProvider.supportsHighFps())
                    mFpsValue = new Range<>(60, 60);
            }
            // If the new stabilization blocks rear_wide and rear_sat cannot take the mode,
            // switchRearCamera moves the camera from rear_wide to rear_main.
            if ("rear_wide".equals(mCurrentCameraType) && isWideCameraBlocked()
                    && !isModeSupportedFor("rear_sat", mMode)) {
                switchRearCamera();
            }
            mStateIndex = 0;
            mListener.onStarted();
        }
    }

    public Range<Integer> getFpsRange() {
        return mFpsValue;
    }

    public void setFpsRange(Range<Integer> range) {
        CameraLog.debug("ConfigControl", "updateFpsState: " + range);
        mFpsValue = range;
    }

    public int getStateIndex() {
        return mStateIndex;
    }

    public String getCameraType() {
        return mCurrentCameraType;
    }

    public RatioValue getRatio() {
        return mRatio;
    }

    /**
     * modes must be non-null. The flattened list keeps each mode once, in the map's iteration
     * order, and leaves out portrait_mode and night_mode.
     */
    public void setSupportedCameraModes(Map<String, List<String>> modes) {
        this.mSupportCameraMode = modes;
        mSupportCaptureMode.clear();
        for (Map.Entry<String, List<String>> entry : mSupportCameraMode.entrySet()) {
            for (String s : entry.getValue()) {
                if (!mSupportCaptureMode.contains(s) && !TextUtils.equals("portrait_mode", s)
                        && !TextUtils.equals("night_mode", s
                )) mSupportCaptureMode.add(s);
            }
        }
        // The collected list holds capture modes, never a camera type, so every bind resets to
        // defaults: the torch goes off (as the preview assumes after a pause) and rear_sat is
        // chosen once the map offers it.
        if (!mSupportCaptureMode.contains(mCurrentCameraType)) {
            setDefaults();
        }
        Log.d("ConfigControl",
                "setSupportCameraMode: " + mSupportCaptureMode);
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public String getAssistMode() {
        return mAssistMode;
    }

    public String getMode() {
        return mMode;
    }

    public String getStabilization() {
        return mStableState;
    }

    public Size getVideoSize() {
        return null != mDef ? mDef : (new Size(1920, 1080));
    }

    public boolean isRearSatSupported() {
        return isModeSupportedFor("rear_sat", mMode);
    }

    public void setListener(RecordingListener listener) {
        this.mListener = listener;
    }

    /**
     * ConfigProvider walks these in declaration order to build its ratio list.
     */
    public enum RatioValue {RATIO_1_1, RATIO_4_3, RATIO_16_9, RATIO_FULL}

    private static class InstanceHolder {
        /**
         * Created when getInstance first loads this holder class, which the JVM does once.
         */
        private static final ConfigControl sInstance = new ConfigControl();
    }
}
