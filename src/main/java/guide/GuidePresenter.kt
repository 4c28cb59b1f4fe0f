package guide

/** The injected scan-guide presenter that ScanGuideFeature starts when the camera host is created. */
interface GuidePresenter {
    fun initialize()
}
