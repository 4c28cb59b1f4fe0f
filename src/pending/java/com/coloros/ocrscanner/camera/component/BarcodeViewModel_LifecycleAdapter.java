/*
 * Routes lifecycle events from an observed owner to a BarcodeViewModel: a pause calls
 * onCameraPause and a resume calls onCameraResume. Catch-all dispatches and all other events do
 * nothing.
 */
package com.coloros.ocrscanner.camera.component;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BarcodeViewModel_LifecycleAdapter implements GeneratedAdapter {
    final BarcodeViewModel viewModel;

    BarcodeViewModel_LifecycleAdapter(BarcodeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            // When a logger is supplied, the method runs only if the logger approves that name;
            // without a logger it always runs.
            if (!hasLogger || logger.approveCall("onCameraPause", 1)) {
                this.viewModel.onCameraPause();
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onCameraResume", 1)) {
                this.viewModel.onCameraResume();
            }
        }
    }
}
