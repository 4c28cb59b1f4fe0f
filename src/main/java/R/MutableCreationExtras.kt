package R

/**
 * A modifiable `CreationExtras` object.
 *
 * Keys and values can be added after an instance has been created.
 *
 * @constructor Creates a `MutableCreationExtras` with the given values
 */
class MutableCreationExtras constructor(
    initialExtras: CreationExtras = CreationExtras.Empty
) : CreationExtras() {
    init {
        // Entries are copied at construction; later changes to initialExtras do not show here.
        map.putAll(initialExtras.map)
    }

    override operator fun <T> get(key: Key2<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    /**
     * Sets the given key and value in the [CreationExtras] object.
     */
    operator fun <T> set(key: Key2<T>, t: T?) {
        // A null value still stores the key, but get returns null for it and for an absent key
        // alike.
        map[key] = t
    }
}
