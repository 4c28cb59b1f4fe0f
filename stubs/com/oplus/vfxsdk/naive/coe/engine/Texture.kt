// Stand-in for the effects engine's Texture: a picture handed to the engine.
package com.oplus.vfxsdk.naive.coe.engine

import android.graphics.Bitmap

class Texture(val id: Int, val bitmap: Bitmap?)
