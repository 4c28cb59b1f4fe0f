package app.listeners

/**
 * Told by app.lifecycle3.ActivityLifecycleTracker when the camera activity has been created; the
 * tracker finds it through ComponentInit.findService.
 */
interface ActivityListener {
    fun onActivityCreated()
}
