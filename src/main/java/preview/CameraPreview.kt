package preview

import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import capture.CaptureCallback
import capture.CaptureListener

/**
 * A camera preview of the "camera_preview" inject type (PreviewFactory picks one by its id):
 * PreviewModule drives it through the camera activity's life, and CaptureDispatcher reaches it as
 * the capture that takes photos, zooms and switches the torch.
 */
interface CameraPreview : CaptureListener {
    fun onCreate(activity: AppCompatActivity)

    fun attachPreview(rootView: FrameLayout)

    fun onResume()

    fun onPause()

    fun onDestroyCamera()

    fun onConfigurationChanged(newConfig: Configuration)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun takePhoto(captureCallback: CaptureCallback)

    fun changeRatio()

    fun zoom(isZoomIn: Int)

    fun toggleTorch()

    fun getPreviewView(): View

    fun getPreviewType(): Int

    fun getDisplayRotation(): Int

    fun startPreview()

    fun stopPreview()

    override fun requestCapture(captureCallback: CaptureCallback) = takePhoto(captureCallback)

    // PreviewModule's pinch gesture sends its zoom steps through CaptureDispatcher.rotate.
    override fun rotate(degree: Int) = zoom(degree)

    // The torch hint's tap (TorchManagerClient) reaches the preview through CaptureDispatcher.release.
    override fun release() = toggleTorch()
}
