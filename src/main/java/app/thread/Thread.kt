/*
 * Builds a Thread that runs the given block, applies only the options that differ from their
 * defaults, and starts it unless start is false.
 */
package app.thread

fun createThread(start : Boolean = true,
                 daemon : Boolean = false,
                 classLoader : ClassLoader? = null,
                 name : String? = null,
                 priority : Int = -1,
                 block : () -> Unit) = object : Thread() {
    override fun run() {
        block()
    }

}.apply {
    if (daemon) {
        isDaemon = true
    }
    // A priority of zero or below, including the default -1, keeps the inherited priority.
    if (priority > 0) {
        this.priority = priority
    }
    if (name != null) {
        this.name = name
    }

    if (classLoader != null) {
        contextClassLoader = classLoader
    }
    if (start) {
        this.start()
    }
}
