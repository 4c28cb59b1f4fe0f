package imageinput

import android.graphics.Bitmap

/** The page that the ink-saver service cleans for printing. */
class TorviDexInputData(val bitmap: Bitmap)
