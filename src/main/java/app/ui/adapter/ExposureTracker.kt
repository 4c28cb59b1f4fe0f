/*
 * Counts clicks and holds a pending flag in companion state, so every instance, including the
 * shared one, reads and resets the same values.
 */
package app.ui.adapter

class ExposureTracker {
    companion object {
        @JvmStatic
        val instance = ExposureTracker()
        private var clickCount = 0
        private var pending = false
    }

    fun incrementCount() {
        clickCount++
    }

    fun getCount(): Int {
        return clickCount
    }

    fun isPending(): Boolean {
        return pending
    }

    fun setPending(isPending: Boolean) {
        pending = isPending
    }

    fun reset() {
        clickCount = 0
        pending = false
    }

}
