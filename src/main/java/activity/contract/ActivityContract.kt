package activity.contract

import android.content.Context
import android.content.Intent

abstract class ActivityContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    /**
     * Converts the result code and returned data into the output type [O].
     * @param intent returned result data. May be null.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Returns a result holder for a result that is already known, or `null`.
     * The default implementation returns null.
     */
    open fun createSynchronousResult(context: Context, input: I): ResultHolder<O>? {
        return null
    }

    /**
     * Wraps a result known before any launch; the value may itself be null when T is nullable.
     */
    class ResultHolder<T>(private val value: T) {
        /**
         * Returns the wrapped value.
         */
        fun getValue(): T = value
    }
}
