package app.listeners

import android.content.Context

/** Told each time a ContextHolder gets a context. */
fun interface ContextListener {
    fun onContextAvailable(context: Context)
}
