// Stand-in for the intent SDK's online client, which reaches the vendor's cloud service for
// per-type switches. No such service is here: nothing is switched off online.
package com.oplus.ointent.online

import android.content.Context
import com.oplus.ointent.api.config.IntentType

class OnlineClient private constructor() {

    companion object {
        val INSTANCE by lazy { OnlineClient() }
    }

    fun init(context: Context, online: Boolean, local: Boolean) = Unit

    fun getOnlineDisabled(): Array<IntentType>? = null
}
