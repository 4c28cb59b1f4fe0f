// Stand-in for the vendor camera-unit SDK's session configuration (the device's camera-unit service
// is not rebuilt): the mode, the preview and picture streams, the video size and the configure
// parameters that an app asks of an opened camera.
package com.oplus.ocs.camera;

import android.util.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CameraDeviceConfig {

    public static final class PreviewConfig {
        public final String cameraType;
        public final Size size;
        public final int surfaceType;

        public PreviewConfig(String cameraType, Size size, int surfaceType) {
            this.cameraType = cameraType;
            this.size = size;
            this.surfaceType = surfaceType;
        }
    }

    public static final class PictureConfig {
        public final String cameraType;
        public final Size size;
        public final int format;

        public PictureConfig(String cameraType, Size size, int format) {
            this.cameraType = cameraType;
            this.size = size;
            this.format = format;
        }
    }

    public static final class Builder {
        private String mode;
        private final List<PreviewConfig> previewConfigs = new ArrayList<>();
        private final List<PictureConfig> pictureConfigs = new ArrayList<>();
        private Size videoSize;
        private final Map<String, Object> parameters = new HashMap<>();

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPreviewConfig(List<PreviewConfig> configs) {
            previewConfigs.clear();
            previewConfigs.addAll(configs);
            return this;
        }

        public Builder setPictureConfig(List<PictureConfig> configs) {
            pictureConfigs.clear();
            pictureConfigs.addAll(configs);
            return this;
        }

        public Builder setVideoSize(Size size) {
            this.videoSize = size;
            return this;
        }

        public <T> Builder setParameter(CameraParameter.ConfigureKey<T> key, T value) {
            parameters.put(key.getKeyName(), value);
            return this;
        }

        public CameraDeviceConfig build() {
            return new CameraDeviceConfig(this);
        }
    }

    public final String mode;
    public final List<PreviewConfig> previewConfigs;
    public final List<PictureConfig> pictureConfigs;
    public final Size videoSize;
    public final Map<String, Object> parameters;

    private CameraDeviceConfig(Builder builder) {
        mode = builder.mode;
        previewConfigs = new ArrayList<>(builder.previewConfigs);
        pictureConfigs = new ArrayList<>(builder.pictureConfigs);
        videoSize = builder.videoSize;
        parameters = new HashMap<>(builder.parameters);
    }
}
