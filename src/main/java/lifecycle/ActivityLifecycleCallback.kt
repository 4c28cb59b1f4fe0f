package lifecycle

/**
 * Registered with capture.stack.ActivityStack; release() runs whenever an activity leaves the stack and
 * tells the callback that it may have been the last one.
 */
interface ActivityLifecycleCallback {
    fun onNoActivity()

    fun release() = onNoActivity()
}
