// Stand-in for the vendor camera-unit SDK's picture callback (the device's camera-unit service is
// not rebuilt): the shutter, the encoded picture, or the failure of a capture.
package com.oplus.ocs.camera;

public abstract class CameraPictureCallback {

    /** An encoded (JPEG) picture. */
    public static class CameraPictureImage {
        private final byte[] image;

        public CameraPictureImage(byte[] image) {
            this.image = image;
        }

        public byte[] getImage() {
            return image;
        }
    }

    public static class CameraPictureResult {
    }

    public void onCaptureShutter(long timestamp) {
    }

    public void onImageReceived(CameraPictureImage result) {
    }

    public void onCaptureFailed(CameraPictureResult result) {
    }
}
