/*
 * A suspending extension that forwards a preview orientation change to
 * Camera2PreviewImpl.handleOrientationChange for this instance.
 */
package com.oplus.scanner.ui.preview.camera_2

suspend fun Camera2PreviewImpl.handlePreviewOrientationChange() {
    Camera2PreviewImpl.handleOrientationChange(this)
}
