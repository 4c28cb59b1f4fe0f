package util.collections

/**
 * A base implementation from which an entry set for a map may be derived.
 */
abstract class MapEntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {

    /**
     * contains and remove are final, so subclasses answer both only through matchesEntry and
     * removeEntryImpl.
     */
    final override fun contains(element: E): Boolean = matchesEntry(element)

    /**
     * Determines if the specified entry should be in the entry set of this map.
     */
    abstract fun matchesEntry(entry: Map.Entry<K, V>): Boolean

    final override fun remove(element: E): Boolean = removeEntryImpl(element)

    /**
     * Removes a map entry from the map.
     */
    abstract fun removeEntryImpl(entry: Map.Entry<*, *>): Boolean
}
