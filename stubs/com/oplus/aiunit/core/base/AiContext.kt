// Stand-in for the on-device AI unit SDK's context object, which ties slots to their detector.
package com.oplus.aiunit.core.base

import android.content.Context

open class AiContext(val context: Context)
