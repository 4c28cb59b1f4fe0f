// Stand-in for the device image engine's AI feature for text pre-check (does a frame hold text) (part of the device's AI SDK, not on
// this machine): its callers only create it.
package com.oplus.imageengine.engine.ai_feature

import android.content.Context

class OcrTextPreClassifyFeature(val context: Context)
