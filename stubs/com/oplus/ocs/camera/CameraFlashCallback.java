// Stand-in for the vendor camera-unit SDK's flash callback (the device's camera-unit service is not
// rebuilt): the flash mode in force and the modes offered.
package com.oplus.ocs.camera;

import java.util.List;

public abstract class CameraFlashCallback {

    public void onFlashModeChanged(String flashMode) {
    }

    public void onFlashModeSupportListChanged(List<String> flashModeList) {
    }
}
