/*
 * Exposes a ShortArray as a read-only Collection of UShort without copying it, because each stored
 * Short holds the same 16 bits as the UShort it stands for. The members hand the raw array to
 * companion helpers, and iteration uses a private iterator that converts each Short as it is
 * returned.
 */
package util.unsigned

/**
 * Value class exposing a [ShortArray] as a read-only collection of [UShort] values.
 */
inline class ReadOnlyUShortList(
    val storage: kotlin.ShortArray
) : Collection<UShort> {
    override fun containsAll(elements: Collection<UShort>): Boolean = arrayContainsAll(storage, elements)

    override fun isEmpty(): Boolean = arrayIsEmpty(storage)

    override fun iterator(): Iterator<UShort> = arrayIterator(storage)

    override fun toString(): String = arrayToString(storage)

    override val size: Int
        get() = arraySize(storage)

    override fun contains(element: UShort): Boolean {
        // toShort keeps the bits, so UShort 65535 is looked up as Short -1.
        return arrayContains(storage, element.toShort())
    }

    companion object {
        /**
         * Prints the signed stored values, so an element of 65535 shows as -1 in the text.
         */
        fun arrayToString(storage: kotlin.ShortArray): String = "UShortArray(storage=${storage.contentToString()})"

        fun arraySize(storage: kotlin.ShortArray): Int = storage.size

        fun arrayContainsAll(storage: kotlin.ShortArray, elements: Collection<UShort>): Boolean {
            // Elements may come from untyped callers, so each one is type-checked.
            return (elements as Collection<*>).all { it is UShort && arrayContains(storage, it.toShort()) }
        }

        fun arrayContains(storage: kotlin.ShortArray, element: Short): Boolean = storage.contains(element)

        fun arrayIsEmpty(storage: kotlin.ShortArray): Boolean = storage.isEmpty()

        fun arrayIterator(storage: kotlin.ShortArray): Iterator<UShort> = ReadOnlyUShortIterator(storage)
    }

    private class ReadOnlyUShortIterator(
        private val array: kotlin.ShortArray
    ) : Iterator<UShort> {
        private var index: Int = 0

        fun nextShort(): Short {
            val _index  = index
            // The index only moves forward, so once the last element is read hasNext is false and
            // a further call throws with the index as its message.
            if (_index < array.size) {
                index = _index + 1
                return array[_index]
            } else
                throw NoSuchElementException(index.toString())
        }

        override fun hasNext(): Boolean = index < array.size

        /**
         * toUShort maps negative Shorts back to the upper range; for example, -1 becomes 65535.
         */
        override fun next() = nextShort().toUShort()
    }
}
