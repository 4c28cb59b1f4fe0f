package appcontext

import android.content.Context

internal object AppContextHolder {
    private var appContext: Context? = null

    fun getAppContext(): Context {
        // Fails fast when read before setAppContext has stored a context.
        return appContext ?: throw IllegalStateException("sdk not init")
    }

    fun setAppContext(ctx: Context) {
        appContext = ctx
    }
}
