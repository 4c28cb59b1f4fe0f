package imageinput

import android.graphics.Bitmap

/** The page that the ink-saver service turns grey. */
class GrayInputData(val bitmap: Bitmap)
