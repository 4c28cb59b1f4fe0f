// Stand-in for the vendor camera-unit SDK's opened camera (the device's camera-unit service is not
// rebuilt): the session handle that the service hands to onCameraOpened. Without the service no
// camera opens, so nothing here creates one.
package com.oplus.ocs.camera;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.Map;

public abstract class CameraDevice {

    public abstract CameraDeviceConfig.Builder createCameraDeviceConfig();

    public abstract void configure(CameraDeviceConfig config);

    /** Starts (or updates) the preview into the surfaces, one per physical camera type. */
    public abstract void startPreview(Map<String, Surface> surfaces, CameraPreviewCallback callback, Handler handler);

    public abstract void takePicture(CameraPictureCallback callback, Handler handler);

    public abstract void registerFlashCallback(CameraFlashCallback callback, Handler handler);

    public abstract <T> void setParameter(CameraParameter.PreviewKey<T> key, T value);

    public abstract <T> void setParameter(String cameraType, CameraParameter.PreviewKey<T> key, T value);

    public abstract <T> void setParameter(CaptureRequest.Key<T> key, T value);

    public abstract <T> void setParameter(String cameraType, CaptureRequest.Key<T> key, T value);

    public abstract void close(boolean immediately);
}
