package functions

/**
 * A function of no arguments that Java and Kotlin code both implement and call.
 */
fun interface NoArgFunction<out T> {
    operator fun invoke(): T
}
