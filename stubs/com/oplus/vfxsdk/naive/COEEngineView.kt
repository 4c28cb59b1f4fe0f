// Stand-in for the effects engine's COEEngineView: a TextureView that hands its surface to a COEEngine.
package com.oplus.vfxsdk.naive

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView

open class COEEngineView(context: Context) : TextureView(context) {
    val engine: COEEngine = COEEngine(context)

    init {
        isOpaque = false
        surfaceTextureListener = object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) =
                engine.onSurfaceCreated(surface, width, height)
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) =
                engine.onSurfaceChanged(surface, width, height)
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                engine.onSurfaceDestroyed(surface)
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }
}
