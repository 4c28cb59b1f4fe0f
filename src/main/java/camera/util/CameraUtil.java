/*
 * Static camera and screen helpers. initScreenSize caches the display's long and short sides,
 * which feed getScreenRatio, the RATIO_FULL case of getRatioValue and the log line of
 * getOptimalPreviewSize, so it must run first; before it does, getScreenRatio returns NaN (0.0/0).
 * getSizeListByRatio and getOptimalPreviewSize choose camera output sizes by width/height ratio.
 * getJpegOrientation combines sensor and device orientation, and snapRotation turns a raw
 * orientation reading into one of four right angles with hysteresis.
 */
package camera.util;

import android.content.Context;
import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.brimetra.app.control.ConfigControl;
import com.oplus.ocs.camera.CameraDeviceInfo;
import com.oplus.scanner.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
    private static final String dcimCameraPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
    /**
     * Both stay zero until initScreenSize runs; the long side is the larger real display dimension
     * whatever the current rotation.
     */
    private static int screenLongSide = 0;
    private static int screenShortSide = 0;

    /**
     * Scales by display density, e.g. 10 dp at density 2.75 gives 27.5 px.
     */
    public static float dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return dp * displayMetrics.density;
    }

    public static double getScreenRatio() {
        // Long over short side, so at least 1 once initialized; e.g. 2400x1080 gives about 2.22.
        return (double) screenLongSide / screenShortSide;
    }

    public static int getJpegOrientation(CameraDeviceInfo cameraDeviceInfo, int deviceOrientation) {
        int rotation;
        // -1 is treated as no device orientation, and the sensor orientation is returned
        // unchanged.
        if (-1 != deviceOrientation) {
            // Facing value 0 is LENS_FACING_FRONT, whose rotation subtracts the device
            // orientation: sensor 270, device 90 gives (270 - 90 + 360) % 360 = 180; a back camera
            // with sensor 90 and device 90 gives 180 by adding.
            if (cameraDeviceInfo.get(CameraCharacteristics.LENS_FACING).intValue() == 0) {
                rotation = ((cameraDeviceInfo.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue() - deviceOrientation) + 360) % 360;
            } else {
                rotation = (cameraDeviceInfo.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue() + deviceOrientation) % 360;
            }
        } else {
            rotation = cameraDeviceInfo.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
        }
        CameraLog.verbose("Util", "getJpegOrientation, orientation: " + deviceOrientation + ", rotation: " + rotation);
        return rotation;
    }

    public static Size getOptimalPreviewSize(List<Size> list, double targetRatio, int displayRotation) {
        int targetHeight;
        if (list == null) {
            return null;
        }
        Size size = null;
        // The target height is 960 on tablets and 1080 otherwise; an empty list reaches the error
        // log and returns null.
        if (ScreenUtils.isTablet()) {
            targetHeight = 960;
        } else {
            targetHeight = 1080;
        }
        int minHeightDiff = Integer.MAX_VALUE;
        int minMatchingDiff = Integer.MAX_VALUE;
        // among sizes of the target ratio take the height closest to the target, on a tie the taller one
        for (Size candidate : list) {
            // Ratio tolerance here is 0.03, e.g. 1920x1080 (1.778) matches a 16/9 target, while
            // 1440x1080 (1.333) does not.
            if (Math.abs(((double) candidate.getWidth() / candidate.getHeight()) - targetRatio) <= 0.03d) {
                int heightDiff = Math.abs(candidate.getHeight() - targetHeight);
                if (heightDiff < minMatchingDiff) {
                    minMatchingDiff = Math.abs(candidate.getHeight() - targetHeight);
                } else if (heightDiff != minMatchingDiff || candidate.getHeight() <= targetHeight) {
                    continue;
                }
                size = candidate;
            }
        }
        if (size == null) {
            // no size of the target ratio: fall back to the closest height of any ratio
            for (Size candidate : list) {
                // The strict comparison keeps the earliest size on equal distance, unlike the
                // taller-wins rule above.
                if (Math.abs(candidate.getHeight() - targetHeight) < minHeightDiff) {
                    minHeightDiff = Math.abs(candidate.getHeight() - targetHeight);
                    size = candidate;
                }
            }
        }
        if (size != null) {
            CameraLog.verbose("Util", "getOptimalPreviewSize, screen: " + screenShortSide + "x" + screenLongSide + ", targetRatio: " + targetRatio + ", optimalSize: " + size.getHeight() + "x" + size.getWidth());
        } else {
            CameraLog.error("Util", "getOptimalPreviewSize, optimalSize is null");
        }
        return size;
    }

    public static int getScreenLongSide() {
        return screenLongSide;
    }

    public static int getScreenShortSide() {
        return screenShortSide;
    }

    /**
     * Uses a tighter 0.01 tolerance and returns matches widest first; null or empty input returns
     * null, but no match returns an empty list.
     */
    public static List<Size> getSizeListByRatio(List<Size> list, double ratio) {
        if (list == null || list.size() == 0) {
            CameraLog.verbose("Util", "getSizeListByRatio sizes is empty or null");
            return null;
        }
        ArrayList<Size> arrayList = new ArrayList<>();
        for (Size size : list) {
            if (Math.abs(((double) size.getWidth() / size.getHeight()) - ratio) <= 0.01d) {
                arrayList.add(size);
            }
        }
        arrayList.sort((first, second) -> {
            return second.getWidth() - first.getWidth();
        });
        return arrayList;
    }

    /**
     * RATIO_FULL depends on initScreenSize, and any other constant yields Double.MAX_VALUE, which
     * no finite width/height ratio falls within either tolerance of.
     */
    public static double getRatioValue(ConfigControl.RatioValue ratioValue) {
        switch (ratioValue) {
            case RATIO_1_1:
                return 1.0d;
            case RATIO_4_3:
                return 4.0d / 3.0d;
            case RATIO_16_9:
                return 16.0d / 9.0d;
            case RATIO_FULL:
                return getScreenRatio();
            default:
                return Double.MAX_VALUE;
        }
    }

    public static void initScreenSize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the full display size, and taking min and max of it makes the cached
        // sides independent of the current rotation.
        defaultDisplay.getRealSize(point);
        screenLongSide = Math.max(point.x, point.y);
        screenShortSide = Math.min(point.x, point.y);
    }

    // keeps the last orientation while within 65 degrees of it, else snaps to the nearest multiple of 90
    public static int snapRotation(int orientation, int lastOrientation) {
        // Distance is taken around the circle, e.g. a reading of 350 against a last value of 10
        // differs by 20, so 10 is kept; a last value of -1 always falls through to snapping.
        if (lastOrientation != -1 && Math.min(Math.abs(orientation - lastOrientation), 360 - Math.abs(orientation - lastOrientation)) < 65) {
            return lastOrientation;
        }
        // Shifting by 30 before integer division puts the boundaries at 60, 150, 240 and 330: 59
        // gives 0, 60 gives 90, and 340 gives 360 % 360 = 0.
        return (((orientation + 30) / 90) * 90) % 360;
    }
}
