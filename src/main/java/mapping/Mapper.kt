package mapping

/** Turns one value into another, e.g. a cloud answer into the type the screens read. */
fun interface Mapper<in T, out R> {
    fun apply(value: T): R
}
