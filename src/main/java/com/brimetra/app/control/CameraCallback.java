/*
 * Declares the callbacks a camera controller uses to report to its host, on top of the media-saved
 * callbacks it inherits: state snapshots, preview readiness, recording stop, stabilization, mode,
 * exposure and zoom changes, taken pictures, errors, resets, and capture start and end.
 * getDisplayRotation is the one query the host answers back. CameraState is a plain mutable holder
 * of the current settings, and its toString prints every field for logs.
 */
package com.brimetra.app.control;

import app.camera2.MediaSavedCallback;

import android.graphics.Bitmap;
import android.util.Range;
import android.util.Size;

import java.util.Locale;

public interface CameraCallback extends MediaSavedCallback {

    void onStateChanged(CameraState state);

    void onPreviewReady();

    void onFinish();

    void onRecordStop();

    void onStabilizationChanged(String stabilization, boolean enabled);

    void onModeChanged(String mode);

    void onExposureChanged(int exposure);

    void onZoomChanged(float zoom);

    void onPictureTaken(Bitmap bmp);

    void onError();

    void onReset();

    void onCaptureStart();

    void onCaptureEnd();

    int getDisplayRotation();

    class CameraState {
        public Range<Integer> fpsRange = null;
        public float zoomValue = 1.0F;
        public int exposureValue = 0;
        public int blurIndex = 60;
        public Size definition = null;
        public String mode = null;
        public String cameraType = null;
        public String stableState = null;
        public String ratioValue = null;
        public String flashMode = null;
        public String hdrMode = null;
        public int aiNightMode = 0;

        @Override
        public String toString() {
            // Locale.ENGLISH keeps %f using a dot as the decimal separator whatever the device
            // locale, so a zoom of 1.5 prints 1.500000; null fields print as "null".
            return String.format(Locale.ENGLISH, "mCurrentMode: %s; mFpsValue: %s; mDef: %s; " +
                    "mCameraType: %s; mStableState: %s; mRatioValue: %s; mFlashMode: %s; " +
                    "mExposureValue: %d; mBlurIndex: %d; mHdrMode: %s; mAiNightMode: %d; " +
                    "mZoomValue: %f", mode, fpsRange, definition, cameraType, stableState, ratioValue,
                    flashMode, exposureValue, blurIndex, hdrMode, aiNightMode, zoomValue);
        }
    }
}
