// Stand-in for the travel engine service's availability callback (its AIDL interface; the travel
// engine app is not on this machine): a service reports whether a feature is available.
package availability

interface AvailabilityListener {
    fun featureAvailable(available: Boolean)

    /** The callback object handed to the service. */
    abstract class AvailabilityAdapter : AvailabilityListener
}
