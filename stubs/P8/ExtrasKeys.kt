// Stand-in for the travel engine SDK's notion extras keys (the SDK is not served here).
package P8

object ExtrasKeys {
    const val ADDRESS = "address"
}
