// Stand-in for the on-device AI unit SDK's shared bitmap: an image the AI service hands back in a
// result's parameters.
package com.oplus.aiunit.core.data

import android.graphics.Bitmap

interface IBitmap {
    fun getBitmap(): Bitmap?
}
