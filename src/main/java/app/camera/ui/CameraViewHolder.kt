package app.camera.ui

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 相机布局视图持有者
 */
data class CameraViewHolder(
    val fullContainer: ConstraintLayout,
    val previewContainer: ConstraintLayout,
    val operateContainer: ConstraintLayout
)
