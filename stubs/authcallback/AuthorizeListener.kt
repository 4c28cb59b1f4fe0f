// Stand-in for the AI unit SDK's authorisation listener: told whether the user authorised a
// feature.
package authcallback

interface AuthorizeListener {
    fun onSuccess()

    fun onFail(errorCode: Int)
}
