// Stand-in for the vendor camera-unit SDK's description of a camera in a mode (the device's
// camera-unit service is not rebuilt): what it offers. Without the service the client gives none.
package com.oplus.ocs.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;

import java.util.List;
import java.util.Map;

public abstract class CameraDeviceInfo {

    /** The physical cameras (e.g. rear_main, front_main) that this camera drives. */
    public abstract List<String> getPhysicalCameraTypeList();

    public abstract <T> T get(CameraCharacteristics.Key<T> key);

    public abstract <T> List<T> getPreviewParameterRange(CameraParameter.PreviewKey<T> key);

    public abstract <T> List<T> getConfigureParameterRange(CameraParameter.ConfigureKey<T> key);

    public abstract boolean isSupportPreviewParameter(CameraParameter.PreviewKey<?> key);

    public abstract boolean isSupportConfigureParameter(CameraParameter.ConfigureKey<?> key);

    public abstract List<Size> getSupportPreviewSize(int surfaceType, Map<String, String> features);

    /** The preview sizes of the surface type with no configure feature asked for. */
    public abstract List<Size> getSupportPreviewSize(int surfaceType);

    public abstract List<Size> getSupportPictureSize(Map<String, String> features);

    public abstract List<Size> getSupportVideoSize(Map<String, String> features);

    public abstract List<Size> getSupportVideoSize();

    /** The parameters (name to values) that conflict with the given parameter value. */
    public abstract Map<String, List<String>> getConflictParameter(String keyName, String value);
}
