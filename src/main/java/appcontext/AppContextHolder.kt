package appcontext

import android.content.Context

internal object AppContextHolder {
    private var appContext: Context? = null

    fun getAppContext(): Context {
        // Fails fast when read before setAppContext has stored a context.
        return appContext ?: throw IllegalStateException("sdk not init")
    }

    /** The application context, under the name that the AI clients read. */
    val context: Context
        get() = getAppContext()

    fun setAppContext(ctx: Context) {
        appContext = ctx
    }
}
