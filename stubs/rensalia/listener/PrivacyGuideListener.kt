// Stand-in for the AI unit SDK's listener of its privacy guide dialog (see PermissionChecker).
package rensalia.listener

interface PrivacyGuideListener {
    fun onError(code: Int)

    fun onSwitch(status: Int)

    fun onUi(status: Int)
}
