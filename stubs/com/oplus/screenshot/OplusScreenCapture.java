// Stand-in for the vendor framework's screen capture service (a device feature, not rebuilt).
// An app without the system's capture permission sees no screen content, so every capture is empty.
package com.oplus.screenshot;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;

public class OplusScreenCapture {
    private static final OplusScreenCapture INSTANCE = new OplusScreenCapture();

    public static OplusScreenCapture getInstance() {
        return INSTANCE;
    }

    public ScreenshotHardwareBuffer captureLayers(LayerCaptureArgs args) {
        return null;
    }

    public ScreenshotHardwareBuffer captureDisplay(DisplayCaptureArgs args) {
        return new ScreenshotHardwareBuffer();
    }

    public static class ScreenshotHardwareBuffer {
        public Bitmap asBitmap() {
            return null;
        }
    }

    public static class LayerCaptureArgs {
        public static class Builder {
            public Builder(IBinder layer) {
            }

            public Builder setSourceCrop(Rect rect) {
                return this;
            }

            public Builder setFrameScale(float scale) {
                return this;
            }

            public Builder setPixelFormat(int format) {
                return this;
            }

            public LayerCaptureArgs build() {
                return new LayerCaptureArgs();
            }
        }
    }

    public static class DisplayCaptureArgs {
        public static class Builder {
            public Builder(int displayId) {
            }

            public Builder setSourceCrop(Rect rect) {
                return this;
            }

            public Builder setSize(int width, int height) {
                return this;
            }

            public DisplayCaptureArgs build() {
                return new DisplayCaptureArgs();
            }
        }
    }
}
