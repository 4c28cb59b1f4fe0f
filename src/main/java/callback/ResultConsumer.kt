package callback

/** Receives one value (or one error) of an [task.AsyncResult]. */
fun interface ResultConsumer<in T> {
    fun accept(t: T)
}
