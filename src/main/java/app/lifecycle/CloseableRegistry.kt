package app.lifecycle

/** Registry for tracking closeable objects with automatic cleanup on clear. */
class CloseableRegistry {
    private val lock = Any()

    @Volatile private var closed = false
    private val keyedCloseables = mutableMapOf<String, AutoCloseable>()
    private val closeables = mutableSetOf<AutoCloseable>()

    private fun closeOne(closeable: AutoCloseable?) {
        closeResource(closeable)
    }

    private fun closeResource(closeable: AutoCloseable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            // A failing close is rethrown wrapped, so closeAll stops at the first failure.
            throw RuntimeException(e)
        }
    }

    /**
     * Add a closeable associated with the keyed [key]. If the keyed closeable is already present,
     * it will be closed and replaced.
     */
    fun addCloseable(key: String, closeable: AutoCloseable) {
        // After closeAll, new closeables are closed at once instead of stored.
        if (closed) {
            closeResource(closeable)
            return
        }

        val oldCloseable =
            synchronized(lock) {
                keyedCloseables.put(key, closeable)
            }
        // The replaced closeable is closed outside the lock.
        closeResource(oldCloseable)
    }

    /** Closes all closeables registered, including keyed ones. */
    fun closeAll() {
        if (closed) return
        closed = true

        synchronized(lock) {
            for (closeable in keyedCloseables.values) {
                closeOne(closeable)
            }

            for (closeable in closeables) {
                closeOne(closeable)
            }
            closeables.clear()
        }
    }

    /** Returns the closeable associated with the keyed [key]. */
    fun <T : AutoCloseable> getCloseable(key: String): T? {
        // Null when nothing is stored under key.
        val closeable = synchronized(lock) {
            keyedCloseables[key]
        }
        @Suppress("UNCHECKED_CAST")
        return closeable as? T
    }
}
