// Stand-in for the vendor camera-unit SDK's parameter keys (the device's camera-unit service is not
// rebuilt): typed keys, named as the service names them, for a session's configuration and for its
// running preview.
package com.oplus.ocs.camera;

import android.graphics.RectF;
import android.util.Range;

public final class CameraParameter {

    /** A key of a parameter that is set when the session is configured. */
    public static class ConfigureKey<T> {
        private final String keyName;

        ConfigureKey(String keyName) {
            this.keyName = keyName;
        }

        public String getKeyName() {
            return keyName;
        }

        @Override
        public String toString() {
            return keyName;
        }
    }

    /** A key of a parameter that is set on the running preview. */
    public static class PreviewKey<T> {
        private final String keyName;

        PreviewKey(String keyName) {
            this.keyName = keyName;
        }

        public String getKeyName() {
            return keyName;
        }

        @Override
        public String toString() {
            return keyName;
        }
    }

    public static final ConfigureKey<Range<Integer>> VIDEO_DYNAMIC_FPS = new ConfigureKey<>("video_dynamic_fps");
    public static final ConfigureKey<String> VIDEO_STABILIZATION_MODE = new ConfigureKey<>("video_stabilization_mode");
    public static final ConfigureKey<String> VIDEO_3HDR_MODE = new ConfigureKey<>("video_3hdr_mode");
    public static final ConfigureKey<Integer> AI_NIGHT_VIDEO_MODE = new ConfigureKey<>("ai_night_video_mode");

    public static final PreviewKey<String> FLASH_MODE = new PreviewKey<>("flash_mode");
    public static final PreviewKey<String> CAPTURE_HDR_MODE = new PreviewKey<>("capture_hdr_mode");
    public static final PreviewKey<Integer> FOCUS_MODE = new PreviewKey<>("focus_mode");
    public static final PreviewKey<Float> ZOOM_RATIO = new PreviewKey<>("zoom_ratio");
    public static final PreviewKey<RectF> AE_REGIONS = new PreviewKey<>("ae_regions");
    public static final PreviewKey<RectF> AF_REGIONS = new PreviewKey<>("af_regions");
    public static final PreviewKey<Integer> KEY_BLUR_LEVEL_RANGE = new PreviewKey<>("blur_level_range");
    public static final PreviewKey<Boolean> CAPTURE_FLIP_MODE_ENABLE = new PreviewKey<>("capture_flip_mode_enable");

    private CameraParameter() {
    }
}
