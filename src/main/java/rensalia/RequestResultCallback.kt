package rensalia

/**
 * Told of an AI request's result code.
 */
interface RequestResultCallback {
    fun onResult(resultCode: Int)
}
