/*
 * A suspending extension that forwards an orientation change to
 * Camera2PreviewImpl.invokeSetPreviewSession for this instance.
 */
package com.oplus.scanner.ui.preview.camera_2

suspend fun Camera2PreviewImpl.onOrientationChange() {
    Camera2PreviewImpl.invokeSetPreviewSession(this)
}
