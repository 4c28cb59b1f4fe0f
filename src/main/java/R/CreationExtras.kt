package R

/**
 * A map of keys to values used to pass information to `Factory` instances.
 *
 * Use [MutableCreationExtras] to construct a modifiable instance.
 */
abstract class CreationExtras internal constructor() {
    /**
     * This is the backing store for subclasses, so MutableCreationExtras can copy another
     * instance's entries. Empty never writes here and always reads null.
     */
    internal val map: MutableMap<Key2<*>, Any?> = mutableMapOf()

    /**
     * A key for the value stored in the [CreationExtras].
     */
    interface Key2<T>

    /**
     * Returns the value associated with the given key, or `null` if the key is not present.
     */
    abstract operator fun <T> get(key: Key2<T>): T?

    /**
     * An empty [CreationExtras] that doesn't carry extra information.
     */
    object Empty : CreationExtras() {
        override fun <T> get(key: Key2<T>): T? = null
    }
}
