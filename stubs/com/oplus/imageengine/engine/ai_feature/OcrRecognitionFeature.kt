// Stand-in for the device image engine's AI feature for text recognition (part of the device's AI SDK, not on
// this machine): its callers only create it.
package com.oplus.imageengine.engine.ai_feature

import android.content.Context

class OcrRecognitionFeature(val context: Context)
