package app.listeners

/** The app's feature check result (FeatureControl); it is the travel engine's callback too. */
fun interface FeatureCallback : feature.FeatureCallback {
    fun onResult(available: Boolean)

    override fun onFeatureAvailable(available: Boolean) = onResult(available)
}
