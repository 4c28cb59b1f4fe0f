/*
 * Holds device camera capabilities as pairs of static lists: a raw list of values the device
 * reports and a display list built from it. loadFromDevice clears the pairs, fills the raw lists
 * from a CameraDeviceInfo and then calls buildDisplayValues. setVideoSizes and updateFlashModes
 * later replace a single pair. ConfigControl reads supportsHighFps from here, so its 60 fps
 * defaults take effect only after a load.
 */
package com.brimetra.app.control;

import android.util.Range;
import android.util.Size;

import com.oplus.ocs.camera.CameraDeviceInfo;
import com.oplus.ocs.camera.CameraParameter;
import com.oplus.scanner.ui.preview.camera_unit.PreviewApplication;

import camera.util.CameraLog;
import camera.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ConfigProvider {
    private static final List<String> fpsRangeValues = new ArrayList<>();
    private static final List<String> stabilizationModes = new ArrayList<>();
    private static final List<String> zoomValues = new ArrayList<>();
    private static final List<String> flashModes = new ArrayList<>();
    private static final List<String> exposureValues = new ArrayList<>();
    private static final List<String> ratioValues = new ArrayList<>();
    private static final List<String> videoHdrModes = new ArrayList<>();
    private static final List<String> captureHdrModes = new ArrayList<>();
    private static final List<String> aiNightValues = new ArrayList<>();
    private static final List<String> videoSizeValues = new ArrayList<>();
    private static final List<Range> fpsRangesRaw = new ArrayList<>();
    private static final List<String> stabilizationModesRaw = new ArrayList<>();
    private static final List<String> blurValues = new ArrayList<>();
    private static final List<String> flashModesRaw = new ArrayList<>();
    private static final List<String> highFpsValues = new ArrayList<>();
    private static final List<String> ratioNames = new ArrayList<>();
    private static final List<String> videoHdrModesRaw = new ArrayList<>();
    private static final List<String> captureHdrModesRaw = new ArrayList<>();
    private static final List<String> aiNightModesRaw = new ArrayList<>();
    private static final List<String> videoSizesRaw = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so the caller sees later rebuilds.
     */
    static List getVideoSizeValues() {
        return videoSizeValues;
    }

    /**
     * Used only for stabilization, so "OFF" becomes a selectable mode that matches the "OFF"
     * default in ConfigControl.
     */
    private static void appendOffValue(List<String> list) {
        CameraLog.info("ConfigProvider",
                "addTagOffValues, current value: " + list + ", will add TAG_OFF(OFF)");
        list.add("OFF");
    }

    /**
     * Empties each list that loadFromDevice fills, so a reload keeps no values from the previous
     * camera.
     */
    private static void clearAll() {
        fpsRangesRaw.clear();
        fpsRangeValues.clear();
        videoSizesRaw.clear();
        videoSizeValues.clear();
        stabilizationModesRaw.clear();
        stabilizationModes.clear();
        flashModesRaw.clear();
        flashModes.clear();
        ratioNames.clear();
        videoHdrModesRaw.clear();
        videoHdrModes.clear();
        ratioValues.clear();
        captureHdrModesRaw.clear();
        captureHdrModes.clear();
        aiNightModesRaw.clear();
        aiNightValues.clear();
    }

    /**
     * ratio filters the video sizes by aspect through CameraUtil. Each parameter query is made
     * twice, once for the null check and once to copy, and a missing parameter just leaves its
     * lists empty. Display values pass through ensureApplication, so PreviewApplication.instance
     * must be set before a load that finds any values.
     */
    public static void loadFromDevice(CameraDeviceInfo info, double ratio) {
        clearAll();
        if (null != info.getConfigureParameterRange(CameraParameter.VIDEO_DYNAMIC_FPS))
            fpsRangesRaw.addAll(info.getConfigureParameterRange(CameraParameter.VIDEO_DYNAMIC_FPS));
        List<Size> list = info.getSupportVideoSize();
        if (null != list) {
            // If no size matches ratio, setVideoSizes changes nothing and the lists stay empty
            // from clearAll.
            setVideoSizes(CameraUtil.getSizeListByRatio(list, ratio));
        }
        if (null != info.getConfigureParameterRange(CameraParameter.VIDEO_STABILIZATION_MODE)) {
            stabilizationModesRaw.addAll(info.getConfigureParameterRange(CameraParameter.VIDEO_STABILIZATION_MODE));
            appendOffValue(stabilizationModesRaw);
        }
        if (null != info.getPreviewParameterRange(CameraParameter.FLASH_MODE)) {
            flashModesRaw.addAll(info.getPreviewParameterRange(CameraParameter.FLASH_MODE));
        }
        List<Size> previewSize = info.getSupportPreviewSize(2);
        // A ratio is offered when at least one preview size matches it, and ratioNames follows the
        // enum order RATIO_1_1, RATIO_4_3, RATIO_16_9, RATIO_FULL.
        for (ConfigControl.RatioValue value : ConfigControl.RatioValue.values()) {
            List<Size> sizes = CameraUtil.getSizeListByRatio(previewSize, CameraUtil.getRatioValue(value));
            if (sizes != null && sizes.size() > 0) {
                ratioNames.add(value.toString());
            }
        }
        if (null != info.getConfigureParameterRange(CameraParameter.VIDEO_3HDR_MODE)) {
            videoHdrModesRaw.addAll(info.getConfigureParameterRange(CameraParameter.VIDEO_3HDR_MODE));
        }
        if (null != info.getPreviewParameterRange(CameraParameter.CAPTURE_HDR_MODE)) {
            captureHdrModesRaw.addAll(info.getPreviewParameterRange(CameraParameter.CAPTURE_HDR_MODE));
        }
        if (null != info.getConfigureParameterRange(CameraParameter.AI_NIGHT_VIDEO_MODE)) {
            for (Integer i : info.getConfigureParameterRange(CameraParameter.AI_NIGHT_VIDEO_MODE)) {
                aiNightModesRaw.add(String.valueOf(i));
            }
        }
        buildDisplayValues();
    }

    private static void buildDisplayValues() {
        // Range.toString gives text such as "[30, 60]", which becomes the display value as is.
        fpsRangesRaw.forEach(range -> fpsRangeValues.add(ensureApplication(range.toString())));
        rebuildVideoSizes();
        stabilizationModesRaw.forEach(val -> stabilizationModes.add(ensureApplication(val)));
        // Flash and HDR entries get a prefix, so a raw value v shows as "FLASH v" or "HDR v"; the
        // other lists keep the raw text.
        flashModesRaw.forEach(val -> flashModes.add("FLASH " + ensureApplication(val)));
        // no need to map Ratio value
        ratioNames.forEach(val -> ratioValues.add(val));
        videoHdrModesRaw.forEach(val -> videoHdrModes.add("HDR " + ensureApplication(val)));
        captureHdrModesRaw.forEach(val -> captureHdrModes.add("HDR " + ensureApplication(val)));
    }

    /**
     * A null list leaves both flash lists empty.
     */
    public static void updateFlashModes(List<String> list) {
        flashModesRaw.clear();
        flashModes.clear();
        if (null != list) flashModesRaw.addAll(list);
        flashModesRaw.forEach(val -> flashModes.add("FLASH " + ensureApplication(val)));
    }

    public static boolean supportsHighFps() {
        // Looks only at the last reported range. For example, [30, 30] then [60, 60] gives true,
        // an empty list gives false, and a list whose 60 fps range comes earlier also gives false.
        return !ConfigProvider.fpsRangesRaw.isEmpty()
                && (60 <= (Integer) ConfigProvider.fpsRangesRaw.get(ConfigProvider.fpsRangesRaw.size() - 1).getUpper());
    }

    /**
     * Returns the name unchanged. PreviewApplication.instance must be set first, or this throws
     * NullPointerException.
     */
    public static String ensureApplication(String parameterName) {
        PreviewApplication.instance.getApplication();
        return parameterName;
    }

    private static void rebuildVideoSizes() {
        // Rebuilt in full from videoSizesRaw each time, so repeated calls do not duplicate
        // entries.
        videoSizeValues.clear();
        videoSizesRaw.forEach(new Consumer<String>() {
            @Override
            public void accept(String val) {
                videoSizeValues.add(ensureApplication(val));
            }
        });
    }

    public static void setVideoSizes(List<Size> supportVideoSize) {
        CameraLog.info("ConfigProvider",
                "updateVideoSizesToConfig, supportVideoSize: " + supportVideoSize);
        // A null or empty list keeps the previous sizes, and null entries are skipped.
        // Size.toString gives text such as "1920x1080".
        if (supportVideoSize != null && supportVideoSize.size() > 0) {
            videoSizesRaw.clear();
            for (Size size : supportVideoSize) {
                if (size == null) continue;
                videoSizesRaw.add(size.toString());
            }
            rebuildVideoSizes();
        }
    }
}
