package task

import callback.ResultConsumer
import mapping.Mapper

/**
 * A result that comes later: [source] starts the work when a consumer subscribes and hands on
 * exactly one value or one error, on the thread that finishes the work.
 */
class AsyncResult<T>(private val source: (onValue: (T) -> Unit, onError: (Throwable) -> Unit) -> Unit) {

    fun <R> map(mapper: Mapper<T, R>): AsyncResult<R> = AsyncResult { onValue, onError ->
        source({ value ->
            val mapped = try {
                mapper.apply(value)
            } catch (t: Throwable) {
                onError(t)
                return@source
            }
            onValue(mapped)
        }, onError)
    }

    fun subscribe(onValue: ResultConsumer<T>, onError: ResultConsumer<Throwable>) {
        try {
            source({ onValue.accept(it) }, { onError.accept(it) })
        } catch (t: Throwable) {
            onError.accept(t)
        }
    }

    companion object {
        @JvmStatic
        fun <T> just(value: T): AsyncResult<T> = AsyncResult { onValue, _ -> onValue(value) }

        @JvmStatic
        fun <T> error(error: Throwable): AsyncResult<T> = AsyncResult { _, onError -> onError(error) }
    }
}
