/*
 * Holds at most one Context and a set of listeners that are told whenever a context is attached.
 * The copy-on-write set lets listeners be added or removed while attachContext is iterating.
 * clearContext notifies no one, and later listeners stay silent until the next attach.
 */
package app.listeners

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

class ContextHolder {

    @Volatile
    private var context: Context? = null

    private val listeners: MutableSet<ContextListener> =
        CopyOnWriteArraySet<ContextListener>()

    // A listener added after a context is attached is notified right away.
    fun addListener(listener: ContextListener) {
        context?.let { listener.onContextAvailable(it) }
        listeners.add(listener)
    }

    fun clearContext() {
        this.context = null
    }

    fun attachContext(context: Context) {
        this.context = context
        listeners.forEach { listener -> listener.onContextAvailable(context) }
    }

    fun getContext(): Context? = context

    fun removeListener(listener: ContextListener) {
        listeners.remove(listener)
    }

}
