/*
 * Builds effects-engine texture descriptions from a bitmap, flipped on Y with clamped edges and
 * linear filtering, or from a blank bitmap sized to a view.
 */
package com.oplus.scanner.ui.translate.common

import android.graphics.Bitmap
import android.view.View
import com.oplus.vfxsdk.naive.coe.engine.TexCreateInfo

internal object ViewTextureUtils {
    @JvmStatic
    fun createTexCreateInfo(bitmap: Bitmap): TexCreateInfo = TexCreateInfo().apply {
        setFlipY(true)
        setWrapMode(TexCreateInfo.WrapMode.CLAMP)
        setFilterMode(TexCreateInfo.FilterMode.LINEAR)
        setBitmap(bitmap)
    }

    @JvmStatic
    fun createViewBitmap(view: View): Bitmap {
        // Floors each side at 1 because Bitmap.createBitmap rejects zero sizes; the view is never
        // drawn into the bitmap.
        val width = view.width.coerceAtLeast(1)
        val height = view.height.coerceAtLeast(1)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(0)
        }
    }

    @JvmStatic
    fun createViewTexCreateInfo(view: View): TexCreateInfo = createTexCreateInfo(createViewBitmap(view))
}
