package holder

import android.content.Context

/** Keeps the application context that the travel engine binds its service with. */
class ContextHolder private constructor() {
    @Volatile
    var context: Context? = null
        private set

    fun attach(context: Context) {
        this.context = context
    }

    companion object {
        private val instance = ContextHolder()

        @JvmStatic
        fun get(): ContextHolder = instance
    }
}
