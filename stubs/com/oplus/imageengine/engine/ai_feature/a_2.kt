// Stand-in for the device image engine's AI feature for text orientation (part of the device's AI SDK, not on
// this machine): its callers only create it.
package com.oplus.imageengine.engine.ai_feature

import android.content.Context

class a_2(val context: Context)
