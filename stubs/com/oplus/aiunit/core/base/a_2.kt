// Stand-in for the on-device AI unit SDK's context object under its short name a_2.
package com.oplus.aiunit.core.base

import android.content.Context

open class a_2(context: Context) : AiContext(context)
