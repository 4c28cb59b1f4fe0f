// Stand-in for the intent SDK's token-rule client, which caches rules fetched from the vendor's
// cloud. No such service is here: there is no cached rule set and no update ever arrives, so the
// detector uses the rules bundled with the app.
package com.oplus.ointent.online

import android.content.Context

class TokenClient private constructor() {

    interface OnlineCallback {
        fun onSuccess(rulesStr: String)
    }

    fun read(): String? = null

    fun updateTokenDiscrete(callback: OnlineCallback) = Unit

    companion object {
        private val instance by lazy { TokenClient() }

        @JvmStatic
        fun getInstance(context: Context): TokenClient = instance
    }
}
