package result

/** Tells long work (such as compressing a request's picture) whether its caller still wants it. */
fun interface CancelChecker {
    fun isActive(): Boolean
}
