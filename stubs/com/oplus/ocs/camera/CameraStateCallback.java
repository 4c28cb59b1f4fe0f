// Stand-in for the vendor camera-unit SDK's camera state callback (the device's camera-unit service
// is not rebuilt): an app overrides the events it wants.
package com.oplus.ocs.camera;

public abstract class CameraStateCallback {

    /** Why an open or a session configuration failed. */
    public static class CameraErrorResult {
        private final String errorInfo;

        public CameraErrorResult(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public String getErrorInfo() {
            return errorInfo;
        }
    }

    public void onCameraOpened(CameraDevice camera) {
    }

    public void onCameraClosed() {
    }

    public void onCameraDisconnected() {
    }

    public void onCameraError(CameraErrorResult error) {
    }

    public void onSessionConfigured() {
    }

    public void onSessionConfigureFail(CameraErrorResult error) {
    }
}
