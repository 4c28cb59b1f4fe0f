/*
 * A single instance drives one camera through the camera client. It connects the client, opens a
 * device and configures its session from the mode, ratio and feature choices held in
 * ConfigControl. It starts preview into the surfaces a PreviewView builds, and turns taps and
 * pinches into focus and zoom changes and clicks into still captures. Close, open and focus-cancel
 * requests are queued as messages on a private HandlerThread, and the client's callbacks are
 * delivered on the same handler. The device, session flags and zoom are guarded mostly by
 * cameraLock. bindPreview must run before any open, because configuration, surface building and
 * every callback read previewView and captureController.
 */
package com.brimetra.app.control;

import app.camera2.MediaSavedCallback;
import app.camera2.VideoControl;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import camera.util.CameraLog;
import camera.util.CameraUtil;

import com.brimetra.app.preview.ImageReaderPreview;
import com.brimetra.app.preview.PreviewGestureDetector;
import com.brimetra.app.preview.PreviewView;
import com.oplus.ocs.base.common.ConnectionResult;
import com.oplus.ocs.camera.CameraDevice;
import com.oplus.ocs.camera.CameraDeviceConfig;
import com.oplus.ocs.camera.CameraDeviceInfo;
import com.oplus.ocs.camera.CameraFlashCallback;
import com.oplus.ocs.camera.CameraParameter;
import com.oplus.ocs.camera.CameraPictureCallback;
import com.oplus.ocs.camera.CameraPreviewCallback;
import com.oplus.ocs.camera.CameraRecordingCallback;
import com.oplus.ocs.camera.CameraStateCallback;
import com.oplus.ocs.camera.BrimeTra;
import com.oplus.ocs.camera.BrimeTraClient;
import com.oplus.scanner.common.utils.ActivityUtils;
import com.oplus.scanner.common.utils.LogUtils2;
import com.oplus.scanner.ui.preview.camera_unit.PreviewApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives gesture events from the bound PreviewView, which bindPreview registers, and media-saved
 * notifications through onCaptured.
 */
public class CameraControl implements PreviewGestureDetector.GestureListener, MediaSavedCallback {
    private static final String TAG = "CameraControl";
    private static final BigDecimal ZOOM_STEP_LIMIT = new BigDecimal("0.01");

    /**
     * Message codes for the private handler: each one calls cancelAutoFocus, closeCamera or
     * openCurrentCamera(true) on the handler thread.
     */
    private static final int MSG_CANCEL_AUTO_FOCUS = 1;
    private static final int MSG_CLOSE_CAMERA = 2;
    private static final int MSG_OPEN_CAMERA = 3;

    /**
     * cameraState moves OPENING in openCamera, OPENED in onCameraOpened, CLOSING in closeCamera
     * and CLOSED in onCameraClosed, or in onCameraError when an open failed.
     */
    private static final int STATE_OPENING = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_CLOSING = 2;
    private static final int STATE_CLOSED = 3;

    /**
     * Mode, camera-type and stabilization names that are compared against the strings
     * ConfigControl returns and passed to the client as they stand.
     */
    private static final String VIDEO_MODE = "video_mode";
    private static final String SLOWVIDEO_MODE = "slowvideo_mode";
    private static final String MULTI_MODE = "multi_camera_mode";
    private static final String NIGHT_MODE = "night_mode";
    private static final String PORTRAIT_MODE = "portrait_mode";
    private static final String PHOTO_MODE = "photo_mode";
    private static final String REAR_MAIN = "rear_main";
    private static final String FRONT_MAIN = "front_main";
    private static final String REAR_FRONT = "rear_main_front_main";
    private static final String STABILIZATION_ON = "video_stabilization";
    private static final String STABILIZATION_SUPER = "super_stabilization";

    /**
     * Added or subtracted once per pinch event by onScaleUp and onScaleDown, so one scale-up from
     * 1.0 asks for 1.1.
     */
    private float zoomStep = 0.1f;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that construction happen once, including starting the thread and
     * creating the client.
     */
    private static class InstanceHolder {
        private static final CameraControl INSTANCE = new CameraControl();

        private static CameraControl get() {
            return INSTANCE;
        }
    }

    public static CameraControl getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Monitor shared by the device, session and zoom code; closeCamera also waits on it for up to
     * 3 s while a video recording is still busy.
     */
    private final Object cameraLock = new Object();
    private CameraDevice cameraDevice = null;
    private Size previewSize = null;
    /**
     * Fixed size for the front stream when rear and front previews run together; applyCameraConfig
     * sets it back to 640x480 in multi-camera mode.
     */
    private Size frontPreviewSize = new Size(640, 480);
    /**
     * Read by openCamera to avoid issuing a second open while one is in flight, and by
     * isCameraReady, which needs STATE_OPENED.
     */
    private int cameraState = STATE_CLOSED;
    private Handler handler = null;
    private PreviewView previewView = null;
    /**
     * Becomes true on the first preview metadata after the session is configured; closeCamera,
     * notifyCameraOpened and updateFlashMode clear it, so the next metadata re-reports the full
     * state.
     */
    private boolean sessionReady = false;
    private BrimeTraClient cameraClient = null;
    private Size videoSize = null;
    private Size pictureSize = null;
    private Uri photoUri = null;
    private boolean uriSaved = false;
    private final VideoControl recorder = new VideoControl();
    private CameraCallback captureController = null;
    /**
     * A reopen queued by scheduleOpenCamera. onCameraClosed runs it once and clears it,
     * onCameraError drops it, and while it is set openCurrentCamera(true) does nothing.
     */
    private Runnable pendingAction = null;
    /**
     * Current zoom ratio; onCameraOpened resets it to 1.0 and writeCaptureParameters sends it with
     * the other capture parameters.
     */
    private float zoomLevel = 1.0f;
    /**
     * Supported zoom values; the first element is used as the minimum and the last as the maximum,
     * and null means zoom is refused.
     */
    private List<Float> zoomRanges = null;
    private List<Integer> blurLevelRange = null;
    private Range<Integer> aeCompensationRange = null;
    private CameraDeviceInfo deviceInfo = null;
    /**
     * Both values are reset on every open and are reported to the callback as exposureValue and
     * blurIndex in the state snapshot.
     */
    private int rotation = 0;
    private int frameRate = 60;
    /**
     * Counts connection failures; once it passes 2, createCameraClient returns the existing client
     * and the retries stop.
     */
    private int retryCount = 0;
    private boolean authSuccess = false;
    private boolean previewStarted = false;
    /**
     * Set when an open is issued and cleared by pauseCamera. While it is set, onConnectionSucceed
     * and resumeCamera do not start another open.
     */
    private boolean openPending = false;
    private boolean paused = false;
    /**
     * When the client reports asynchronous authentication, openCamera goes ahead without waiting
     * for connection success, and the connection listeners are never registered.
     */
    private boolean asyncAuthSupported = false;
    /**
     * Set while a still capture is outstanding and cleared by either picture callback;
     * isZoomUnsupported reads it so a capture is not zoomed mid-flight.
     */
    private boolean takingPicture = false;
    /**
     * Time of the last zoom applied by setZoom. takePicture refuses clicks within 500 ms of it,
     * and isTapIntervalElapsed checks for 600 ms.
     */
    private long lastTapTime = 0L;
    /**
     * Only front-camera video modes read this, to decide the capture flip flag.
     */
    private boolean mirrorEnabled = true;
    /**
     * Feature map rebuilt by updateConfigFeatures on each open; it is passed to the size queries
     * and supplies the night-video value during configuration.
     */
    private Map<String, String> configFeatures = new HashMap<>();
    /**
     * Dedicated looper thread: queued messages, client callbacks and preview surface work all run
     * on it in order.
     */
    private HandlerThread handlerThread = new HandlerThread("receive handler");

    /**
     * The thread is started before the Handler is built, because getLooper needs a running thread.
     * Without asynchronous authentication, the connection listeners registered here trigger the
     * first open when the client connects.
     */
    private CameraControl() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CameraLog.info(TAG, "CameraControl, handleMessage, msg.what: " +  msg.what);
                switch (msg.what) {
                    case MSG_CANCEL_AUTO_FOCUS:
                        cancelAutoFocus();
                        break;
                    case MSG_CLOSE_CAMERA:
                        closeCamera();
                        break;
                    case MSG_OPEN_CAMERA:
                        openCurrentCamera(true);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        retryCount = 0;
        cameraClient = createCameraClient();
        asyncAuthSupported = BrimeTraClient.isSupportAsyncAuthenticate(PreviewApplication.instance.getApplication());
        if (!asyncAuthSupported) {
            connectCameraClient();
        }
    }

    /**
     * Registers success and failure listeners on the current client, both delivered on the
     * handler. A failure may replace the client and call this again for the new one.
     */
    private void connectCameraClient() {
        if (cameraClient == null){
            return;
        }
        cameraClient.addOnConnectionSucceedListener(() -> onConnectionSucceed(), handler)
                .addOnConnectionFailedListener((result) -> onConnectionFailed(result), handler);
    }

    /**
     * Called from the constructor and after each failure. For example, failures one and two raise
     * retryCount to 1 and 2 and fetch a fresh client, while the third raises it to 3 and returns
     * the same client, so onConnectionFailed stops reconnecting.
     */
    private BrimeTraClient createCameraClient() {
        CameraLog.warn(TAG, "getCameraClient, mRetryCount: " + retryCount);
        if (retryCount > 2) {
            return cameraClient;
        }
        return BrimeTra.getCameraClient(PreviewApplication.instance.getApplication());
    }

    /**
     * Picks preview, picture and video sizes that match the current aspect ratio and writes them
     * and the mode-specific parameters into the builder. configFeatures must already be rebuilt,
     * because the size queries and the night-video value depend on it.
     */
    private void applyCameraConfig(CameraDeviceConfig.Builder builder, CameraDeviceInfo deviceInfo) {
        String currentMode = ConfigControl.getInstance().getMode();
        double currentRatio = CameraUtil.getRatioValue(ConfigControl.getInstance().getRatio());
        CameraLog.verbose(TAG, "setConfigParameter, currentRatio: " + currentRatio);
        List<Size> previewSizes = CameraUtil.getSizeListByRatio(deviceInfo
                .getSupportPreviewSize(2, configFeatures), currentRatio);
        List<Size> pictureSizes = new ArrayList<>();
        List<Size> videoSizes = new ArrayList<>();

        // Only video modes query video sizes, and only other modes query picture sizes, so
        // pictureSizes stays empty for video and videoSizes stays empty for photo modes.
        if (VIDEO_MODE.equals(currentMode) || SLOWVIDEO_MODE.equals(currentMode)) {
            List<Size> rawVideoSizes = deviceInfo.getSupportVideoSize(configFeatures);
            videoSizes.addAll(CameraUtil.getSizeListByRatio(rawVideoSizes, currentRatio));
            // The unfiltered video list is published so other code can list every size, not only
            // the ones matching this ratio.
            ConfigProvider.setVideoSizes(rawVideoSizes);
        } else {
            pictureSizes = CameraUtil.getSizeListByRatio(deviceInfo.getSupportPictureSize(configFeatures), currentRatio);
        }
        CameraLog.verbose(TAG, "setConfigParameter, previewSizes: " + previewSizes
                + ", videoSizes: " + videoSizes + ", pictureSize: " + pictureSizes + ", currentRatio: "
                + currentRatio + ", currentVideoSize: " + ConfigControl.getInstance().getVideoSize() + ", mConfigFeatures: "
                + configFeatures + ", modeName:" + currentMode);
        // In multi-camera mode the rear preview uses the optimal size for the display rotation,
        // and the front stream keeps the fixed 640x480.
        if (MULTI_MODE.equals(currentMode)) {
            cameraClient.getCameraDeviceInfo(
                    REAR_MAIN, MULTI_MODE);
            previewSize = CameraUtil.getOptimalPreviewSize(previewSizes,
                    currentRatio, getDisplayRotation(PreviewApplication.instance.getApplication()));
            this.frontPreviewSize = new Size(640, 480);
        } else if (NIGHT_MODE.equals(currentMode) || PORTRAIT_MODE.equals(currentMode) ||
                PHOTO_MODE.equals(currentMode)) {
            // If nothing matches the ratio, previewSize and pictureSize keep the values from the
            // previous configuration rather than being cleared.
            if (previewSizes.size() > 0) {
                previewSize = CameraUtil.getOptimalPreviewSize(previewSizes,
                        currentRatio, getDisplayRotation(PreviewApplication.instance.getApplication()));
            }
            if (pictureSizes.size() > 0) {
                pictureSize = pictureSizes.get(0);
            }
            // Photo-like modes register one JPEG picture stream of the chosen size for the current
            // camera type.
            builder.setPictureConfig(Collections.singletonList(new CameraDeviceConfig.PictureConfig(
                    ConfigControl.getInstance().getCameraType(), pictureSize, ImageFormat.JPEG)));
        } else {
            // The remaining modes, video and slow video, start from the user's chosen video size.
            videoSize = ConfigControl.getInstance().getVideoSize();
            // Limit to the first supported video size for this ratio.
            if (!videoSizes.isEmpty() && videoSize.getHeight() > videoSizes.get(0).getHeight()) {
                videoSize = videoSizes.get(0);
            }
            // Preview is capped at 1080p: a 3840x2160 video size previews at 1920x1080, while a
            // 1280x720 video size previews at 1280x720.
            if (videoSize.getHeight() > 1080) {
                previewSize = new Size(1920, 1080);
            } else {
                previewSize = videoSize;
            }
        }
        CameraLog.verbose(TAG, "setConfigParameter, mPreviewSize: " + previewSize
                + ", mVideoSize: " + videoSize + ", mPictureSize: " + pictureSize);


        // For the combined rear-and-front type, two preview streams are declared, each with its
        // own size; other types get one stream keyed by the camera type itself.
        if (REAR_FRONT.equals(ConfigControl.getInstance().getCameraType())) {
            List<CameraDeviceConfig.PreviewConfig> previewConfigs = new ArrayList<>();
            previewConfigs.add(new CameraDeviceConfig.PreviewConfig(
                    REAR_MAIN, previewSize, this.previewView.getSurfaceType()));
            previewConfigs.add(new CameraDeviceConfig.PreviewConfig(
                    FRONT_MAIN, frontPreviewSize, this.previewView.getSurfaceType()));
            builder.setPreviewConfig(previewConfigs);
        } else {
            builder.setPreviewConfig(Collections.singletonList(new CameraDeviceConfig.PreviewConfig(
                    ConfigControl.getInstance().getCameraType(), previewSize, this.previewView.getSurfaceType())));
        }
        // In video mode, HDR takes precedence: stabilization is only set when HDR is not on, the
        // camera is not the front one, and the stabilization value is one of the two known modes.
        if (VIDEO_MODE.equals(currentMode)) {
            if (videoSize != null) {
                builder.setVideoSize(videoSize);
            }
            if ("on".equals(ConfigControl.getInstance().getAssistMode())) {
                builder.setParameter(CameraParameter.VIDEO_3HDR_MODE, "on");
            } else if (!FRONT_MAIN.equals(ConfigControl.getInstance().getCameraType())
                    && (STABILIZATION_ON.equals(ConfigControl.getInstance().getStabilization())
                    || STABILIZATION_SUPER.equals(ConfigControl.getInstance().getStabilization()))) {
                builder.setParameter(CameraParameter.VIDEO_STABILIZATION_MODE, ConfigControl.getInstance().getStabilization());
            }
            builder.setParameter(CameraParameter.VIDEO_DYNAMIC_FPS, ConfigControl.getInstance().getFpsRange());
            // The night-video value in configFeatures is stored as the string "1" by
            // updateConfigFeatures and is parsed back to an Integer here.
            if (configFeatures != null && configFeatures.get(CameraParameter.AI_NIGHT_VIDEO_MODE.getKeyName()) != null) {
                String aiNightValue = configFeatures.get(CameraParameter.AI_NIGHT_VIDEO_MODE.getKeyName());
                if (aiNightValue != null) {
                    builder.setParameter(CameraParameter.AI_NIGHT_VIDEO_MODE, Integer.valueOf(aiNightValue));
                }
            }
        } else if (SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
            if (videoSize != null) {
                builder.setVideoSize(videoSize);
                builder.setParameter(CameraParameter.VIDEO_DYNAMIC_FPS, ConfigControl.getInstance().getFpsRange());
            }
        }
    }

    /**
     * Writes a capture-request key to each physical camera of the current device; deviceInfo and
     * cameraDevice must be set, which happens in onCameraOpened.
     */
    private <T> void setRequestParameter(CaptureRequest.Key<T> key, T value) {
        for (String type : deviceInfo.getPhysicalCameraTypeList()) {
            this.cameraDevice.setParameter(type, key, value);
        }
    }

    /**
     * Same loop as setRequestParameter, but for the client's preview keys. Changes take effect
     * when startPreview is called again.
     */
    private <T> void setPreviewParameter(CameraParameter.PreviewKey<T> key, T value) {
        for (String type : deviceInfo.getPhysicalCameraTypeList()) {
            this.cameraDevice.setParameter(type, key, value);
        }
    }

    /**
     * Sends capture-time parameters after configuration. Flash applies to video, slow-video and
     * photo modes, HDR only to photo mode, and zoom to every mode.
     */
    private void writeCaptureParameters() {
        synchronized (cameraLock) {
            // 视频模式下镜像处理
            if (VIDEO_MODE.equals(ConfigControl.getInstance().getMode())
                    || SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
                // Flip is enabled only for the front camera with mirroring on; the rear camera in
                // video mode always gets false.
                boolean isFlipEnable = FRONT_MAIN.equals(ConfigControl.getInstance().getCameraType())
                        && mirrorEnabled;
                this.cameraDevice.setParameter(CameraParameter.CAPTURE_FLIP_MODE_ENABLE, isFlipEnable);
            }

            if (VIDEO_MODE.equals(ConfigControl.getInstance().getMode())
                    || SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
                this.cameraDevice.setParameter(CameraParameter.FLASH_MODE,
                        ConfigControl.getInstance().getFlashMode());
            } else if (PHOTO_MODE.equals(ConfigControl.getInstance().getMode())){
                this.cameraDevice.setParameter(CameraParameter.FLASH_MODE,
                        ConfigControl.getInstance().getFlashMode());
                this.cameraDevice.setParameter(CameraParameter.CAPTURE_HDR_MODE,
                        ConfigControl.getInstance().getAssistMode());
            }
            this.cameraDevice.setParameter(CameraParameter.ZOOM_RATIO, this.zoomLevel);
        }
    }

    /**
     * Device and session lifecycle callbacks, delivered on the handler passed to openCamera.
     */
    private CameraStateCallback cameraStateCallback = new CameraStateCallback() {
        @Override
        public void onSessionConfigured() {
            CameraLog.warn(TAG, "onSessionConfigured");
            previewStarted = true;
            startPreview();
        }

        @Override
        public void onSessionConfigureFail(CameraStateCallback.CameraErrorResult error) {
            CameraLog.error(TAG, "onSessionConfigureFail");
            captureController.onPreviewReady();
        }

        // Corrects the stored frame-rate range against what the device supports before
        // configuration uses it.
        private void updateVideoFps(CameraDeviceInfo deviceInfo) {
            List<Range<Integer>> videoFps = deviceInfo.getConfigureParameterRange(CameraParameter.VIDEO_DYNAMIC_FPS);
            CameraLog.debug(TAG, "updateVideoFps, videoFps: " + videoFps);
            if (videoFps == null || videoFps.isEmpty()) {
                return;
            }
            // An unsupported range falls back to the device's first range in slow video, or to
            // fixed 30 fps otherwise.
            if (!videoFps.contains(ConfigControl.getInstance().getFpsRange())) {
                if (SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
                    ConfigControl.getInstance().setFpsRange(videoFps.get(0));
                } else {
                    ConfigControl.getInstance().setFpsRange(Range.create(30, 30));
                }
            }
            // The conflict list names frame rates that cannot be combined with super
            // stabilization: if it lists 60 fps, the range becomes 30-30, and if it lists only 30
            // fps, it becomes 60-60.
            if (STABILIZATION_SUPER.equals(ConfigControl.getInstance().getStabilization())) {
                Map<String, List<String>> superFpsParameters = deviceInfo
                        .getConflictParameter(CameraParameter
                                        .VIDEO_STABILIZATION_MODE.getKeyName(),
                                "super_stabilization");
                if (superFpsParameters != null) {
                    List<String> superStabilizationSupport =
                            superFpsParameters.get(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName());
                    if (superStabilizationSupport != null) {
                        if (superStabilizationSupport.contains("video_60fps")) {
                            ConfigControl.getInstance().setFpsRange(new Range<Integer>(30, 30));
                        } else if (superStabilizationSupport.contains("video_30fps")) {
                            ConfigControl.getInstance().setFpsRange(new Range<Integer>(60, 60));
                        }
                    }
                }
            }

            // Night video (state index 1) follows the same frame-rate conflict rule, and sets
            // stabilization to "OFF" if super stabilization conflicts, so updateConfigFeatures
            // then adds no stabilization feature.
            if (1 == ConfigControl.getInstance().getStateIndex()) {
                Map<String, List<String>> aiNightParameters = deviceInfo
                        .getConflictParameter(CameraParameter.AI_NIGHT_VIDEO_MODE.getKeyName(),
                                "1");
                if (aiNightParameters != null) {
                    List<String> aiNightSupport =
                            aiNightParameters.get(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName());
                    if (aiNightSupport != null) {
                        if (aiNightSupport.contains("video_60fps")) {
                            ConfigControl.getInstance().setFpsRange(new Range<Integer>(30, 30));
                        } else if (aiNightSupport.contains("video_30fps")) {
                            ConfigControl.getInstance().setFpsRange(new Range<Integer>(60, 60));
                        }
                    }
                    // Any stabilization mode conflicting with night video is checked here, but
                    // only super stabilization is acted on.
                    List<String> aiNightStabilizationSupport =
                            aiNightParameters.get(CameraParameter.VIDEO_STABILIZATION_MODE.getKeyName());
                    if (aiNightStabilizationSupport != null) {
                        if (aiNightStabilizationSupport.contains("super_stabilization")) {
                            ConfigControl.getInstance().setStabilization("OFF");
                        }
                    }
                }
            }
        }

        @Override
        public void onCameraOpened(CameraDevice camera) {
            synchronized (cameraLock) {
                CameraLog.info(TAG, "onCameraOpened, cameraInfo: " + camera);
                if (camera == null) {
                    CameraLog.error(TAG, "onCameraOpened, cameraDevice is null!");
                    return;
                }
                // The callback hears a zoom reset only when the previous zoom differed from 1.0.
                if (zoomLevel != 1.0f) {
                    zoomLevel = 1.0f;
                    captureController.onZoomChanged(zoomLevel);
                }
                rotation = 0;
                frameRate = 60;
                cameraState = STATE_OPENED;
                cameraDevice = camera;
                cameraDevice.registerFlashCallback(flashCallback, handler);
                // If a pause arrived while the open was in flight, the device is closed at once,
                // and preview and configuration are skipped.
                if (paused) {
                    CameraLog.warn(TAG, "paused, close camera");
                    closeCamera();
                    return;
                }
                // deviceInfo keeps the info for the selected type and is what buildPreviewSurfaces
                // and the parameter loops read; in multi-camera mode with several physical
                // cameras, the rear-main info is used for ranges and configuration instead.
                deviceInfo = cameraClient.getCameraDeviceInfo(
                        ConfigControl.getInstance().getCameraType(), ConfigControl.getInstance().getMode());
                CameraDeviceInfo cameraDeviceInfo = deviceInfo;
                if (MULTI_MODE.equals(ConfigControl.getInstance().getMode())
                        && deviceInfo.getPhysicalCameraTypeList().size() > 1) {
                    cameraDeviceInfo = cameraClient.getCameraDeviceInfo(
                            REAR_MAIN, MULTI_MODE);
                }
                // A missing device info aborts by throwing, before any range or configuration is
                // read from it.
                if (cameraDeviceInfo == null) {
                    throw new RuntimeException("deviceInfo not been null!");
                }
                // Publishes the device's capabilities for the current ratio before updateVideoFps
                // checks against them.
                ConfigProvider.loadFromDevice(cameraDeviceInfo,
                        CameraUtil.getRatioValue(ConfigControl.getInstance().getRatio()));
                updateVideoFps(cameraDeviceInfo);
                zoomRanges = cameraDeviceInfo.getPreviewParameterRange(CameraParameter.ZOOM_RATIO);
                aeCompensationRange = cameraDeviceInfo.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                blurLevelRange = cameraDeviceInfo.getPreviewParameterRange(CameraParameter.KEY_BLUR_LEVEL_RANGE);
                updateConfigFeatures(cameraDeviceInfo);
                configureDevice(cameraDevice, cameraDeviceInfo);
                writeCaptureParameters();
                CameraLog.warn(TAG, "onCameraOpened, cameraDevice: " + cameraDevice
                        + ", cameraType: " + ConfigControl.getInstance().getCameraType());
            }
            // Preview starts here, outside the lock, and again in onSessionConfigured;
            // startPreview takes the lock itself.
            startPreview();
        }

        @Override
        public void onCameraClosed() {
            CameraLog.warn(TAG, "onCameraClosed");
            cameraState = STATE_CLOSED;
            if (null != previewView) {
                previewView.release();
            }
            // Running the pending action here is what makes scheduleOpenCamera reopen only after
            // the old device has closed.
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }

        @Override
        public void onCameraDisconnected() {
            CameraLog.warn(TAG, "onCameraDisconnected");
            captureController.onFinish();
        }

        @Override
        public void onCameraError(CameraErrorResult error) {
            CameraLog.error(TAG, "onCameraError, error info: " +
                    ((error == null) ? null : error.getErrorInfo()));
            if (pendingAction != null) {
                pendingAction = null;
            }
            // An open that failed leaves no device; the next open may go out again.
            if (cameraDevice == null && cameraState == STATE_OPENING) {
                cameraState = STATE_CLOSED;
            }
            // Errors that occur while paused are logged only, not reported to the callback.
            if (!paused) {
                captureController.onError();
            }
        }
    };

    /**
     * Preview metadata callback, passed to the device in startPreview.
     */
    private CameraPreviewCallback previewCallback = new CameraPreviewCallback() {
        @Override
        public void onPreviewMetaReceived(CameraPreviewResult result) {
            super.onPreviewMetaReceived(result);
            synchronized (cameraLock) {
                if (result != null) {
                    // The bokeh state from each frame is forwarded only in portrait mode.
                    if (PORTRAIT_MODE.equals(ConfigControl.getInstance().getMode())) {
                        captureController.onExposureChanged(result.getBokehState());
                    }
                }
                // A state snapshot is sent once per session: canStartSession needs sessionReady
                // false, and it is set true right after.
                if (canStartSession()) {
                    CameraCallback.CameraState cameraState = new CameraCallback.CameraState();
                    cameraState.mode = ConfigControl.getInstance().getMode();
                    cameraState.cameraType = ConfigControl.getInstance().getCameraType();
                    cameraState.fpsRange = ConfigControl.getInstance().getFpsRange();
                    cameraState.definition = videoSize;
                    cameraState.stableState = ConfigControl.getInstance().getStabilization();
                    cameraState.ratioValue = ConfigControl.getInstance().getRatio().toString();
                    cameraState.flashMode = ConfigControl.getInstance().getFlashMode();
                    cameraState.hdrMode = ConfigControl.getInstance().getAssistMode();
                    cameraState.exposureValue = rotation;
                    cameraState.aiNightMode = ConfigControl.getInstance().getStateIndex();
                    cameraState.blurIndex = frameRate;
                    cameraState.zoomValue = zoomLevel;
                    captureController.onStateChanged(cameraState);
                    sessionReady = true;
                    CameraLog.warn(TAG, "onPreviewMetaReceived, first frame arrived");
                }
            }
        }
    };

    /**
     * Registered on the device in onCameraOpened; it forwards flash mode changes and keeps the
     * list of supported flash modes up to date.
     */
    private CameraFlashCallback flashCallback = new CameraFlashCallback() {
        @Override
        public void onFlashModeChanged(String flashMode) {
            CameraLog.debug(TAG, "onFlashModeChanged" + flashMode);
            captureController.onModeChanged(flashMode);
        }

        @Override
        public void onFlashModeSupportListChanged(List<String> flashModeList) {
            CameraLog.debug(TAG, "onFlashModeSupportListChanged: " + flashModeList);
            ConfigProvider.updateFlashModes(flashModeList);
        }
    };

    @Override
    public void onCaptured(Bitmap bitmap, Uri uri) {
        if (uri != null) {
            photoUri = uri;
            uriSaved = false;
        }
        captureController.onCaptured(bitmap, uri);
    }
    /**
     * When the recording state reported is 4, the recorder is reset and the callback is notified
     * through onCaptured with a null bitmap and uri.
     */
    private CameraRecordingCallback recordingCallback = new CameraRecordingCallback() {
        @Override
        public void onRecordingResult(CameraRecordingResult result) {
            super.onRecordingResult(result);
            if (result != null) {
                int recordState = result.getRecordingState();
                CameraLog.warn(TAG, "onRecordingResult, state: " + recordState);
                if (4 == recordState) {
                    recorder.reset();
                    onCaptured(null, null);
                }
            }
        }
    };
    /**
     * Still-capture callbacks, passed to takePicture. Both the image and failure paths clear
     * takingPicture, which lets zoom run again.
     */
    private CameraPictureCallback pictureCallback = new CameraPictureCallback() {
        @Override
        public void onImageReceived(CameraPictureImage result) {
            super.onImageReceived(result);
            if (result == null) {
                CameraLog.error(TAG, "onImageReceived, image is null");
                return;
            }
            CameraLog.warn(TAG, "onImageReceived, takePicture insert media store finish");

            // The image bytes are decoded to a Bitmap with default options; a decode failure hands
            // a null bitmap to the callback.
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeByteArray(result.getImage(), 0,
                    result.getImage().length, options);
            captureController.onPictureTaken(bitmap);
            takingPicture = false;
            CameraLog.warn(TAG, "onImageReceived");
        }

        @Override
        public void onCaptureFailed(CameraPictureResult result) {
            super.onCaptureFailed(result);
            CameraLog.error(TAG, "onCaptureFailed");
            takingPicture = false;
            captureController.onRecordStop();
        }

        @Override
        public void onCaptureShutter(long timestamp) {
            super.onCaptureShutter(timestamp);
            captureController.onCaptureStart();
        }
    };

    /**
     * Restarts the repeating preview with the surfaces and parameters as they are now. Every
     * parameter change calls this again, since preview keys only apply when preview is restarted.
     */
    private void startPreview() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        CameraLog.debug(TAG, "startPreview from: " + (elements.length >= 4 ? elements[3] : "unknown")
                + ", mCameraDevice: " + this.cameraDevice + ", mHandler: " + this.handler);
        synchronized (this.cameraLock) {
            // Without a device or a usable surface map this does nothing; a rejected surface map
            // is logged rather than thrown.
            Map<String, Surface> surfaceMap = this.buildPreviewSurfaces(this.deviceInfo);
            if (this.cameraDevice != null && surfaceMap != null) {
                try {
                    this.cameraDevice.startPreview(surfaceMap, this.previewCallback, this.handler);
                } catch (IllegalArgumentException exception) {
                    CameraLog.error(TAG, "startPreview, startPreview failed! " + exception.getMessage());
                }
            }
        }
    }

    /**
     * Ends the capture state in the callback, used by pauseCamera when a recording is active.
     */
    private void stopControlState() {
        synchronized (cameraLock) {
            captureController.onCaptureEnd();
        }
    }

    /**
     * Rebuilds the feature map from scratch from the current mode, camera and options, then tells
     * the callback which HDR and night-video options the device supports.
     */
    private void updateConfigFeatures(CameraDeviceInfo deviceInfo) {
        // Clearing first means switching modes drops features from the previous mode.
        configFeatures.clear();
        if (VIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
            if (!FRONT_MAIN.equals(ConfigControl.getInstance().getCameraType())) {
                String videoHdrMode = ConfigControl.getInstance().getAssistMode();
                String stabilizationMode = ConfigControl.getInstance().getStabilization();
                if ("on".equals(videoHdrMode)) {
                    configFeatures.put(CameraParameter.VIDEO_3HDR_MODE.getKeyName(), "on");
                }
                if (STABILIZATION_ON.equals(stabilizationMode)
                        || STABILIZATION_SUPER.equals(stabilizationMode)) {
                    configFeatures.put(CameraParameter.VIDEO_STABILIZATION_MODE.getKeyName(),
                            stabilizationMode);
                }
            }
            int aiNightValue = ConfigControl.getInstance().getStateIndex();
            if (1 == aiNightValue) {
                configFeatures.put(CameraParameter.AI_NIGHT_VIDEO_MODE.getKeyName(),
                        Integer.toString(aiNightValue));
            }
        } else if (SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode())) {
            configFeatures.put(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName(),
                    ConfigControl.getInstance().getFpsRange().toString());
        }
        // The three support flags are reported in every mode, not only in video mode.
        captureController.onStabilizationChanged(CameraParameter.VIDEO_3HDR_MODE.getKeyName(),
                deviceInfo.isSupportConfigureParameter(CameraParameter.VIDEO_3HDR_MODE));
        captureController.onStabilizationChanged(CameraParameter.CAPTURE_HDR_MODE.getKeyName(),
                deviceInfo.isSupportPreviewParameter(CameraParameter.CAPTURE_HDR_MODE));
        captureController.onStabilizationChanged(CameraParameter.AI_NIGHT_VIDEO_MODE.getKeyName(),
                deviceInfo.isSupportConfigureParameter(CameraParameter.AI_NIGHT_VIDEO_MODE));
    }

    /**
     * Sets focus and metering regions around a tap, given in view pixels, as fractions of the
     * display size.
     */
    private void focusAt(float x, float y) {
        synchronized (cameraLock) {
            if (cameraDevice == null) {
                return;
            }
            // A zero or missing display size would divide by zero below, so the tap is ignored.
            Size displaySize = previewView.getDisplaySize();
            if (displaySize == null || displaySize.getWidth() <= 0 || displaySize.getHeight() <= 0) {
                return;
            }
            int width = displaySize.getWidth();
            int height = displaySize.getHeight();
            List<Integer> focusModeList = null;
            // With several physical cameras, focus support is read from the rear-main info in
            // multi-camera mode.
            if (deviceInfo.getPhysicalCameraTypeList().size() == 1) {
                focusModeList = deviceInfo.getPreviewParameterRange(CameraParameter.FOCUS_MODE);
            } else {
                CameraDeviceInfo rearDeviceInfo = cameraClient
                        .getCameraDeviceInfo(REAR_MAIN, MULTI_MODE);
                focusModeList = rearDeviceInfo.getPreviewParameterRange(CameraParameter.FOCUS_MODE);
            }
            // The region is a square 106 dp wide centred on the tap. For example, with r = 100 px,
            // a tap at (540, 960) on a 1080x1920 display gives left 0.407, top 0.448, right 0.593
            // and bottom 0.552.
            float r = CameraUtil.dpToPx(PreviewApplication.instance.getApplication(), 106) / 2.0f;
            // Nothing clamps these fractions, so a tap near an edge yields values below 0 or above
            // 1.
            float left = (x - r) / width;
            float top = (y - r) / height;
            float right = (x + r) / width;
            float bottom = (y + r) / height;
            CameraLog.warn(TAG, "autoFocus, x: " + x + ", y: " + y + ", focusModeList: "
                    + focusModeList + ", width: " + width + ", height: " + height
                    + ", focusModeList: " + focusModeList);
            // Without focus mode 3, only exposure metering is moved to the tap, auto control is
            // set, and no cancel is scheduled.
            if (focusModeList == null || !focusModeList.contains(3)) {
                setPreviewParameter(CameraParameter.AE_REGIONS,
                        new RectF(left, top, right, bottom));
                setRequestParameter(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                setRequestParameter(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                startPreview();
                return;
            }
            // The focus mode, focus region and metering region are set before preview is
            // restarted, so all three take effect together.
            setPreviewParameter(CameraParameter.FOCUS_MODE, 3);
            setPreviewParameter(CameraParameter.AF_REGIONS, new RectF(left, top, right, bottom));
            setPreviewParameter(CameraParameter.AE_REGIONS, new RectF(left, top, right, bottom));
            CameraLog.warn(TAG, "autoFocus, left: " + left + ", top: " + top + ", right: " + right
                    + ", bottom: " + bottom);
            startPreview();
            // Removing any queued cancel first means each new tap restarts the 3 s timer instead
            // of an earlier tap ending focus early.
            handler.removeMessages(MSG_CANCEL_AUTO_FOCUS);
            handler.sendEmptyMessageDelayed(MSG_CANCEL_AUTO_FOCUS, 3000);
        }
    }
    /**
     * Maps the display rotation to degrees with 90 and 270 swapped: ROTATION_90 returns 270 and
     * ROTATION_270 returns 90, while 0 and 180 stay the same.
     */
    public int getDisplayRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 90;
            default:
                return 0;
        }
    }
    /**
     * Builds the camera-type-to-surface map for preview from the physical camera list; an empty or
     * null list returns null, so startPreview skips.
     */
    private Map<String, Surface> buildPreviewSurfaces(CameraDeviceInfo deviceInfo) {
        List<String> cameras = deviceInfo.getPhysicalCameraTypeList();
        CameraLog.info(TAG, "buildPreviewSurface, cameras: " + cameras);
        if (cameras == null || cameras.isEmpty()) {
            return null;
        }
        CameraLog.warn(TAG, "buildPreviewSurface setSensorOrientation " +
                getDisplayRotation(PreviewApplication.instance.getApplication()));
        // The view's orientation is updated before surfaces are built, so each restart follows the
        // current display rotation.
        previewView.setSensorOrientation(getDisplayRotation(
                PreviewApplication.instance.getApplication()));
        Map<String, Size> sizeMap = new LinkedHashMap<>();
        // Several physical cameras always map rear-main and front-main in that insertion order; a
        // single camera maps its own type to previewSize.
        if (cameras.size() > 1) {
            sizeMap.put(REAR_MAIN, previewSize);
            sizeMap.put(FRONT_MAIN, frontPreviewSize);
        } else {
            sizeMap.put(cameras.get(0), previewSize);
        }
        Map<String, Surface> surface = previewView.buildSurfaceMap(sizeMap, handler);
        CameraLog.warn(TAG, "buildPreviewSurface, preview surfaceMap: " + surface);
        return surface;
    }

    /**
     * Runs on the handler 3 s after a tap focus, and only if the camera is still ready.
     */
    private void cancelAutoFocus() {
        CameraLog.warn(TAG, "cancelAutoFocus");
        synchronized (cameraLock) {
            if (isCameraReady()) {
                List<Integer> lockModeList = deviceInfo.getPreviewParameterRange(CameraParameter.FOCUS_MODE);
                if (lockModeList != null) {
                    // When both modes 2 and 1 are listed, 1 is written last and is what preview
                    // restarts with.
                    if(lockModeList.contains(2)) {
                        setPreviewParameter(CameraParameter.FOCUS_MODE, 2);
                    }
                    if (lockModeList.contains(1)) {
                        setPreviewParameter(CameraParameter.FOCUS_MODE, 1);
                    }
                    startPreview();
                }
            }
        }
    }

    /**
     * Builds and applies the session configuration for the current mode. Any exception is logged
     * and swallowed, so the device stays open but no session is configured.
     */
    private void configureDevice(CameraDevice camera, CameraDeviceInfo cameraDeviceInfo) {
        try {
            CameraDeviceConfig.Builder builder = camera.createCameraDeviceConfig();
            builder.setMode(ConfigControl.getInstance().getMode());
            applyCameraConfig(builder, cameraDeviceInfo);
            camera.configure(builder.build());
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils2.logError(TAG, "configure error! e=" + exception);
        }
    }

    /**
     * True only between session configuration and the first metadata, with a device present.
     */
    private boolean canStartSession() {
        return !sessionReady && cameraDevice != null && previewStarted;
    }

    /**
     * Slow video blocks zoom while the recorder is not idle.
     */
    private boolean isSlowVideoBusy() {
        return SLOWVIDEO_MODE.equals(ConfigControl.getInstance().getMode()) && !recorder.isIdle();
    }
    /**
     * Replays the open sequence on the current device with the session flags cleared; with no
     * device, onCameraOpened just logs and returns.
     */
    private void notifyCameraOpened() {
        synchronized (cameraLock) {
            previewStarted = false;
            sessionReady = false;
            cameraStateCallback.onCameraOpened(cameraDevice);
        }
    }

    /**
     * Only the first successful connection opens the camera, and only when no open is already
     * pending.
     */
    private void onConnectionSucceed() {
        CameraLog.warn(TAG, "onConnectionSucceed");
        if (!authSuccess && !openPending) {
            authSuccess = true;
            openCurrentCamera(true);
        }
    }

    /**
     * Clears authentication and asks for a client. A new object is connected again, while the same
     * object, returned after three failures, ends the retries.
     */
    private void onConnectionFailed(ConnectionResult connectionResult) {
        CameraLog.warn(TAG, "onConnectionFailed, errorCode: " + connectionResult.getErrorCode()
                + ", errorMessage: " + connectionResult.getErrorMessage());
        authSuccess = false;
        retryCount++;
        BrimeTraClient client = createCameraClient();
        if (client != cameraClient) {
            cameraClient = client;
            connectCameraClient();
        }
    }
    /**
     * Zoom is refused with no zoom range, in video mode with super stabilization, on the front
     * camera, and while a picture is being taken.
     */
    private boolean isZoomUnsupported() {
        return zoomRanges == null || (STABILIZATION_SUPER.equals(ConfigControl.getInstance().getStabilization())
                && VIDEO_MODE.equals(ConfigControl.getInstance().getMode()))
                || FRONT_MAIN.equals(ConfigControl.getInstance().getCameraType()) || takingPicture;
    }
    /**
     * Locks on the instance and then on cameraLock. It returns early while paused, without a
     * client, or without authentication when asynchronous authentication is unavailable.
     */
    private synchronized void openCamera(String cameraType) {
        if (paused) {
            CameraLog.warn(TAG, "openCamera, paused");
            return;
        }
        // With asynchronous authentication the open may be issued before any connection callback
        // arrives.
        if (cameraClient == null || !(asyncAuthSupported || authSuccess)) {
            CameraLog.error(TAG, "openCamera, auth failed! mbAuthSuccess: " + authSuccess);
            return;
        }
        synchronized (cameraLock) {
            CameraLog.warn(TAG, "openCamera, cameraType: " + cameraType
                    + ", mCameraDevice: " + this.cameraDevice + ", isSupport:" + asyncAuthSupported);
            // The open is skipped while a device exists or an open is already in progress.
            // Any other state issues a new open.
            if (cameraDevice == null && this.cameraState != STATE_OPENING) {
                this.cameraState = STATE_OPENING;
                this.openPending = true;
                this.cameraClient.openCamera(cameraType, cameraStateCallback, handler);
            }
        }
    }

    /**
     * The sync flag is true when a message or a connection success calls this, and false when the
     * queued reopen calls it.
     */
    public void openCurrentCamera(boolean sync) {
        // A queued reopen takes precedence, so other opens wait until onCameraClosed runs it.
        if (sync && pendingAction != null) {
            return;
        }
        openCamera(ConfigControl.getInstance().getCameraType());
    }

    /**
     * Applies a zoom ratio once the session is ready and zoom is allowed, then restarts preview
     * and reports the new level.
     */
    public void setZoom(float zoom) {
        if (!isCameraReady()) {
            CameraLog.error(TAG, "performZoom, camera is not ready");
            return;
        }
        synchronized (cameraLock) {
            if (cameraDevice == null || isZoomUnsupported()) {
                CameraLog.debug(TAG, "performZoom, does not support zoom, return.");
                return;
            }
            // Stamping the time here is what makes takePicture ignore clicks during the next 500
            // ms.
            lastTapTime = System.currentTimeMillis();
            // round to one decimal
            zoom = Math.round(zoom * 10) / 10.0f;
            // For example, 1.26 is stored as 1.3 and 1.24 as 1.2.
            this.zoomLevel = zoom;
            setPreviewParameter(CameraParameter.ZOOM_RATIO, zoom);
            CameraLog.verbose(TAG, "performZoom, mZoomLevel: " + zoomLevel);
            startPreview();
            captureController.onZoomChanged(zoomLevel);
        }
    }
    /**
     * Only the stored level changes; the device keeps its zoom until a zoom is applied again or a
     * reopen writes capture parameters.
     */
    public void resetZoom() {
        zoomLevel = 1.0f;
    }
    /**
     * Stores the callback, and if a client and view exist, publishes the supported modes and takes
     * gestures from the view.
     */
    public void bindPreview(CameraCallback callback, PreviewView view) {
        if (cameraClient != null && view != null) {
            Map<String, List<String>> allSupportedMode
                    = cameraClient.getAllSupportCameraMode();
            Map<String, List<String>> filterSupportedMode = new HashMap<>();
            CameraLog.debug(TAG, "update, allSupportCameraMode: " + allSupportedMode);
            // For an image-reader preview, any camera type whose mode list includes multi-camera
            // mode is left out of the published modes.
            if (view instanceof ImageReaderPreview) {
                for (Map.Entry<String, List<String>> entry : allSupportedMode.entrySet()) {
                    if (!entry.getValue().contains(MULTI_MODE)) {
                        filterSupportedMode.put(entry.getKey(), entry.getValue());
                    } else {
                        CameraLog.warn(TAG, "update, image_reader is not supported in multi_camera_mode!");
                    }
                }
                allSupportedMode = filterSupportedMode;
            }
            ConfigControl.getInstance().setSupportedCameraModes(allSupportedMode);
            this.previewView = view;
            previewView.setGestureListener(this);
        }
        // The callback is stored even when the view is null or there is no client.
        this.captureController = callback;
    }

    /**
     * Sets the flash only when the device lists the requested mode and ConfigControl accepts the
     * change.
     */
    public void updateFlashMode(String flashMode) {
        synchronized (cameraLock) {
            // Without an open camera there is no device info to read, and no flash to set.
            if (cameraDevice == null) {
                return;
            }
            List<String> flashModeList = null;
            if (deviceInfo.getPhysicalCameraTypeList().size() == 1) {
                flashModeList = deviceInfo.getPreviewParameterRange(CameraParameter.FLASH_MODE);
            } else {
                CameraDeviceInfo rearDeviceInfo = cameraClient.getCameraDeviceInfo(
                        REAR_MAIN, MULTI_MODE);
                flashModeList = rearDeviceInfo.getPreviewParameterRange(CameraParameter.FLASH_MODE);
            }
            CameraLog.warn(TAG, "updateFlashMode, flashModeList: " + flashModeList);
            // An unknown flash mode is ignored without notifying anyone.
            if (flashModeList != null && flashModeList.contains(flashMode)) {
                // A false return from ConfigControl stops the update before any device call.
                if (!ConfigControl.getInstance().setFlashMode(flashMode)) {
                    return;
                }
                // Clearing sessionReady makes the next preview metadata send a fresh state
                // snapshot with the new flash mode.
                sessionReady = false;
                setPreviewParameter(CameraParameter.FLASH_MODE, ConfigControl.getInstance().getFlashMode());
                CameraLog.warn(TAG, "updateFlashMode, flashMode: "
                        + ConfigControl.getInstance().getFlashMode());
                startPreview();
            }
        }
    }

    /**
     * Clamps a requested zoom into the supported range and applies it; with a range of 1.0 to
     * 10.0, a request of 12 is applied as 10.
     */
    public void adjustZoom(float zoom) {
        if (isZoomUnsupported() || isSlowVideoBusy()) {
            CameraLog.info(TAG, "zoom change not support zoom");
            return;
        }
        // Safe to index only because isZoomUnsupported has already rejected a null range.
        float minZoom = zoomRanges.get(0).floatValue();
        float maxZoom = zoomRanges.get(zoomRanges.size() - 1).floatValue();
        if (Float.compare(zoom, minZoom) < 0) {
            CameraLog.info(TAG, "zoom change min= " + minZoom);
            zoom = minZoom;
        }
        if (Float.compare(zoom, maxZoom) > 0) {
            CameraLog.info(TAG, "zoom change max= " + maxZoom);
            zoom = maxZoom;
        }
        CameraLog.info(TAG, "zoom change zoomLevel= " + zoom);
        setZoom(zoom);
    }

    @Override
    public void onSingleTapUp(float x, float y) {
        if(TextUtils.equals(VIDEO_MODE, ConfigControl.getInstance().getMode())
                && TextUtils.equals(STABILIZATION_SUPER, ConfigControl.getInstance().getStabilization())
                && recorder.isRecording()) {
            CameraLog.error(TAG, "singleTapUp, super stabilization not support auto focus");
            return;
        }
        if (!isCameraReady()) {
            CameraLog.error(TAG, "singleTapUp, camera is not ready");
            return;
        }
        this.focusAt(x, y);
    }

    @Override
    public void onScroll(float xx, float yy) {

    }

    @Override
    public void onScaleUp() {
        if (isZoomUnsupported() || isSlowVideoBusy()) {
            CameraLog.info(TAG, "scaleUp, don't support zoom, will return");
            return;
        }
        float maxZoom = zoomRanges.get(zoomRanges.size() - 1).floatValue();
        // The level is changed before setZoom checks readiness, so setZoom reads the new value.
        this.zoomLevel += this.zoomStep;
        if (Float.compare(this.zoomLevel, maxZoom) > 0) {
            this.zoomLevel = maxZoom;
        }
        this.setZoom(this.zoomLevel);
    }

    @Override
    public void onScaleDown() {
        if (isZoomUnsupported() || isSlowVideoBusy()) {
            CameraLog.info(TAG, "scaleDown, don't support zoom, will return");
            return;
        }
        float minZoom = zoomRanges.get(0).floatValue();
        this.zoomLevel -= this.zoomStep;
        if (Float.compare(this.zoomLevel, minZoom) < 0) {
            this.zoomLevel = minZoom;
        }
        this.setZoom(this.zoomLevel);
    }

    /**
     * Ends preview and closes the device, called on the handler after pause or before a scheduled
     * reopen.
     */
    public void closeCamera() {
        synchronized (cameraLock) {
            // The wait releases cameraLock, so other locked work can run while a video recorder
            // finishes, and the close continues after 3 s if no notify comes.
            if (isVideoMode() && !recorder.isIdle()) {
                try {
                    CameraLog.warn(TAG, "closeCamera, wait record stop.");
                    cameraLock.wait(3000);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            // Both session flags drop, so isCameraReady is false from here until a new session
            // reports its first frame.
            sessionReady = false;
            previewStarted = false;
            recorder.cancelPendingTask();
            CameraLog.debug(TAG, "closeCamera");
            // The device reference is cleared at once, while cameraState stays CLOSING until
            // onCameraClosed sets CLOSED; openCamera only refuses while OPENING.
            if (cameraDevice != null) {
                cameraState = STATE_CLOSING;
                cameraDevice.close(true);
                cameraDevice = null;
            }
        }
    }
    /**
     * Ready means the device is open, a session is configured and at least one preview frame has
     * reported state.
     */
    public boolean isCameraReady() {
        return (STATE_OPENED == cameraState && previewStarted && sessionReady);
    }

    /**
     * Callers use this to see that at least 600 ms have passed since the last applied zoom.
     */
    public boolean isTapIntervalElapsed() {
        return System.currentTimeMillis() - lastTapTime > 600L;
    }

    /**
     * True for both the normal video and the slow-video modes.
     */
    public boolean isVideoMode() {
        return TextUtils.equals(VIDEO_MODE, ConfigControl.getInstance().getMode())
                || TextUtils.equals(SLOWVIDEO_MODE, ConfigControl.getInstance().getMode());
    }
    /**
     * Queues a close, and the reopen runs from onCameraClosed once the device is gone; removing
     * earlier close messages keeps only one close queued.
     */
    public void scheduleOpenCamera(String type) {
        pendingAction = () -> openCurrentCamera(false);
        handler.removeMessages(MSG_CLOSE_CAMERA);
        handler.sendEmptyMessage(MSG_CLOSE_CAMERA);
    }

    /**
     * Posted so the replay runs on the handler thread in order with other queued work.
     */
    public void postCameraOpened() {
        handler.post(() -> notifyCameraOpened());
    }
    /**
     * Ends an active recording's capture state, then marks the controller paused and queues a
     * close. Later opens are refused, and an in-flight open closes itself in onCameraOpened.
     */
    public void pauseCamera() {
        if (isVideoMode() && !recorder.isIdle() && !recorder.isStopped()) {
            stopControlState();
        }
        paused = true;
        // Clearing openPending lets resumeCamera queue an open again.
        openPending = false;

        handler.removeMessages(MSG_CANCEL_AUTO_FOCUS);
        handler.removeMessages(MSG_CLOSE_CAMERA);
        handler.sendEmptyMessage(MSG_CLOSE_CAMERA);
    }

    /**
     * Clears pause and capture flags and queues an open unless one is already pending; earlier
     * open messages are removed so only one runs.
     */
    public void resumeCamera() {
        CameraLog.info(TAG, "onResume mbExecuteOpened:" + openPending);
        paused = false;
        takingPicture = false;
        // openPending stays true after an open until pauseCamera clears it, so resuming without a
        // pause queues nothing.
        if (!openPending) {
            handler.removeMessages(MSG_OPEN_CAMERA);
            boolean result = handler.sendEmptyMessage(MSG_OPEN_CAMERA);
            CameraLog.info(TAG, "onResume sendEmptyMessage MSG_OPEN_CAMERA success " + result);
        }
    }

    /**
     * Takes a still picture once the session is ready, unless a zoom was applied in the last 500
     * ms.
     */
    public void takePicture() {
        if (!isCameraReady()) {
            CameraLog.info(TAG, "onUserClick, first frame not arrived");
            return;
        }
        synchronized (cameraLock) {
            long currentTime = System.currentTimeMillis();
            // A click within 500 ms of a zoom is dropped, so the picture is not taken while the
            // zoom is still changing.
            if (currentTime - lastTapTime < 500) {
                CameraLog.warn(TAG, "onUserClick, zoom changing");
                return;
            }
            CameraLog.warn(TAG, "onUserClick, start takePicture");
            // The callback is reset before capture starts; takingPicture blocks zoom until a
            // picture callback clears it.
            captureController.onReset();
            takingPicture = true;
            Application app = PreviewApplication.instance.getApplication();
            int orientation = 0;
            // On supported devices with auto-rotate on, and on all other devices, the orientation
            // comes from the sensor and the callback's display rotation.
            if (ActivityUtils.isSupportedDevice()) {
                if (ActivityUtils.isAutoRotateEnabled(app)) {
                    orientation = CameraUtil.getJpegOrientation(deviceInfo,
                            captureController.getDisplayRotation());
                } else {
                    // With auto-rotate off on supported devices, the orientation is display
                    // rotation plus 90 wrapped at 360, e.g. 0 gives 90 and 270 gives 0.
                    orientation = (getDisplayRotation(app) + 90) % 360;
                }
            } else {
                orientation = CameraUtil.getJpegOrientation(deviceInfo,
                        captureController.getDisplayRotation());
            }
            // The orientation is set on the device before the capture request, so this capture
            // uses it.
            cameraDevice.setParameter(CaptureRequest.JPEG_ORIENTATION, orientation);
            // Results arrive in pictureCallback on the handler thread.
            cameraDevice.takePicture(pictureCallback, handler);
        }
    }
}
