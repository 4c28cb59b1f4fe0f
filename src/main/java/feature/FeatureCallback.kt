package feature

/** Told whether a travel-engine feature can be used now. */
fun interface FeatureCallback {
    fun onFeatureAvailable(available: Boolean)
}
