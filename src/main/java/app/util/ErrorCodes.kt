package app.util

/** The messages of the navigation status codes, as the travel engine gives them. */
object ErrorCodes {
    @JvmStatic
    fun getMessage(code: Int): String = P8.ErrorCodes.message(code)
}
