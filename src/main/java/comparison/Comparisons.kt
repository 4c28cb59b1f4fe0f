package comparison

/**
 * Compares two nullable values, including null values.
 *
 * Two `null` references are considered equal. Any non-`null` reference is considered greater than `null`.
 *
 * If both values are not null, the values are compared using the [Comparable.compareTo] method of the first value,
 * thus the first value must implement the [Comparable] interface.
 */
public fun <T: Comparable<*>> compareValues(a: T?, b: T?): Int {
    // Identity is checked first, so two nulls give 0 before the null ordering below; after it,
    // null sorts below any non-null value.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}


/** Returns a comparator that compares [Comparable] objects in natural order. */
public fun <T: Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrder as Comparator<T>
