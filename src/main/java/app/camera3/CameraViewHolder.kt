/*
 * Holds the three containers given to CameraActivityCallbacks.onCameraViewCreated.
 */
package app.camera3

import androidx.constraintlayout.widget.ConstraintLayout

data class CameraViewHolder(
    val fullContainer: ConstraintLayout,
    val previewContainer: ConstraintLayout,
    val operateContainer: ConstraintLayout,
)
