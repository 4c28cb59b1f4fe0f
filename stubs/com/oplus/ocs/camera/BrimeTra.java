// Stand-in for the vendor camera-unit SDK's entry point (the device's camera-unit service is not
// rebuilt): it hands out the client through which an app reaches that service.
package com.oplus.ocs.camera;

import android.content.Context;

public final class BrimeTra {
    private BrimeTra() {
    }

    public static BrimeTraClient getCameraClient(Context context) {
        return new BrimeTraClient(context);
    }
}
