// Stand-in for the vendor camera-unit SDK's recording callback (the device's camera-unit service is
// not rebuilt): the recorder's state changes.
package com.oplus.ocs.camera;

public abstract class CameraRecordingCallback {

    public static class CameraRecordingResult {
        private final int recordingState;

        public CameraRecordingResult(int recordingState) {
            this.recordingState = recordingState;
        }

        public int getRecordingState() {
            return recordingState;
        }
    }

    public void onRecordingResult(CameraRecordingResult result) {
    }
}
