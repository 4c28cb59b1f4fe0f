// Stand-in for the vendor camera-unit SDK's preview callback (the device's camera-unit service is
// not rebuilt): the metadata of each preview frame.
package com.oplus.ocs.camera;

public abstract class CameraPreviewCallback {

    public static class CameraPreviewResult {
        private final int bokehState;

        public CameraPreviewResult(int bokehState) {
            this.bokehState = bokehState;
        }

        public int getBokehState() {
            return bokehState;
        }
    }

    public void onPreviewMetaReceived(CameraPreviewResult result) {
    }
}
