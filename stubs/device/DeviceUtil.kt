// Stand-in for the UI kit's device check that tells whether the vendor's own system (with its
// scroll and animation extensions) runs this app; this host is a plain Android, so it answers no.
package device

object DeviceUtil {
    @JvmStatic
    fun isColorDevice(): Boolean = false
}
