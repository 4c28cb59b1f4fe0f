// Stand-in for the vendor camera-unit SDK's client (the device's camera-unit service is not
// rebuilt). It answers as a device without that service: the connection fails with
// SERVICE_MISSING, no camera mode or camera info is offered, and an open reports an error.
package com.oplus.ocs.camera;

import android.content.Context;
import android.os.Handler;

import com.oplus.ocs.base.common.ConnectionResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BrimeTraClient {

    public interface OnConnectionSucceedListener {
        void onConnectionSucceed();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;

    BrimeTraClient(Context context) {
        this.context = context;
    }

    /** Whether the service lets a client open a camera before its connection is confirmed. */
    public static boolean isSupportAsyncAuthenticate(Context context) {
        return false;
    }

    public BrimeTraClient addOnConnectionSucceedListener(OnConnectionSucceedListener listener, Handler handler) {
        return this;
    }

    /** The connection to the missing service fails at once; the listener hears it on the handler. */
    public BrimeTraClient addOnConnectionFailedListener(OnConnectionFailedListener listener, Handler handler) {
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING,
                "camera unit service is not on this device");
        Runnable report = () -> listener.onConnectionFailed(result);
        if (handler != null) {
            handler.post(report);
        } else {
            report.run();
        }
        return this;
    }

    /** Camera type to the modes that it offers: none here. */
    public Map<String, List<String>> getAllSupportCameraMode() {
        return Collections.emptyMap();
    }

    public CameraDeviceInfo getCameraDeviceInfo(String cameraType, String cameraMode) {
        return null;
    }

    public void openCamera(String cameraType, CameraStateCallback callback, Handler handler) {
        Runnable report = () -> callback.onCameraError(
                new CameraStateCallback.CameraErrorResult("camera unit service is not on this device"));
        if (handler != null) {
            handler.post(report);
        } else {
            report.run();
        }
    }
}
